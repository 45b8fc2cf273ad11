/*
 * Supplies share content promoting the app. Title, text, description, images and share type are
 * fixed, so only the URL and analysis type depend on the constructor arguments.
 */
package com.sybevik.jianshu.ui.sharecontent

import android.app.Activity
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareAppContentImp(var mActivity: Activity, var mSpecialUrl: String?, var mFromType: String?):ShareData{

    companion object {
        const val SHARE_TITLE = "分享墨页app"
        const val SHARE_CONTENT = "人生海海，有趣的人相聚于此。下载@墨页 App，创作你的创作（ 分享自 @墨页 ） 戳我下载>>> https://www.app.example/apps"
        const val SHARE_DESC = "人生海海,有趣的人相聚于此"
        const val DEFAULT_URL = "https://www.app.example/apps"
    }
    override fun getContent(): Any {
        return SHARE_CONTENT
    }

    override fun getDesc(): String {
        return SHARE_DESC
    }

    override fun getImage(): String {
        return "https://static.app.example/assets/default_logo.png"
    }

    /**
     * Ignored, so the content is the same for every channel.
     */
    override fun setChannel(channel: Int) {

    }

    override fun getShareType(): String {
        return "share_type_url"
    }

    override fun getThumbImage(): String {
        return "https://static.app.example/assets/default_logo.png"
    }

    override fun getTitle(): String {
        return SHARE_TITLE
    }

    override fun getUrl(): String {
        // A null special URL falls back to DEFAULT_URL, while a null mFromType becomes an empty
        // analysis type.
        return mSpecialUrl ?: DEFAULT_URL
    }

    override fun getAnalysisType(): String {
        return mFromType ?: ""
    }

}
