/*
 * Wraps a web page's URL, title, description and image as share data, passing them through
 * unchanged except for the composed share text.
 */
package com.sybevik.jianshu.ui.sharecontent

import android.text.TextUtils
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareBrowserPageContentImp( var mUrl: String?, var mTitle:String?, var mDesc: String?, var mImage: String?) :ShareData{


    override fun getContent(): Any {
        if (!TextUtils.isEmpty(mDesc)) {
            return mDesc + " @" + getUrl()
        }
        return "$mTitle @${getUrl()}"
    }

    override fun getDesc(): String? {
        return mDesc
    }

    override fun getImage(): String? {
        return mImage
    }

    override fun setChannel(channel: Int) {

    }

    override fun getShareType(): String {
        return "share_type_url"
    }

    /**
     * The thumbnail reuses the same image as getImage.
     */
    override fun getThumbImage(): String? {
        return mImage
    }

    override fun getTitle(): String? {
        return mTitle
    }

    override fun getUrl(): String? {
        return mUrl
    }

    override fun getAnalysisType(): String {
        return "浏览器打开"
    }
}
