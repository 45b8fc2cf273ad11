/*
 * Holds the analytics event key posted when a share channel is clicked.
 */
package haruki.jianshu.com.jsshare.contant

class JSShareConstant{

    companion object {

        /**
         * 点击添加好友分享渠道
         */
        const val ANALYSIS_CLICK_ADD_FRIEND_CHANNEL = "analysis_click_add_friend_channel"

    }
}
