/*
 * Holds string keys for share-related analytics events, reachable without an instance.
 */
package haruki.jianshu.com.jsshare.constant

class CommonShareConstant {

    companion object {
        /**
         * 分享获取
         */
        const val ANALYSIS_EVENT_POINTSGET_SHARE = "analysis_event_pointsget_share"
        /**
         * 分享
         */
        const val ANALYSIS_EVENT_SHARE = "analysis_event_share"
    }
}
