/*
 * Holds share fields as given, and every getter maps a null field to an empty string, so callers
 * never receive null.
 */
package com.sybevik.jianshu.ui.sharecontent

import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareContentSimpleImp (var mTitle: String?, var mDesc: String?, var mImage: String?, var mUrl: String?,
                             var mThumbImage: String?, var mContent: String?, var mAnalysisType: String?,
                             var mShareType: String?) :ShareData{

    /**
     * Sets only title, description and share type. The remaining fields are null and therefore
     * read back as empty strings.
     */
    constructor(title: String?,desc: String ?, shareType: String?):this(title, desc,null,null,null,null,null,shareType)



    override fun getAnalysisType(): String {
        return mAnalysisType?:""
    }

    override fun getContent(): Any {
        return mContent?:""
    }

    override fun getDesc(): String {
        return mDesc?:""
    }

    override fun getImage(): String {
        return mImage?:""
    }

    /**
     * Ignored, because the content does not vary by channel.
     */
    override fun setChannel(channel: Int) {

    }

    override fun getShareType(): String {
        return mShareType?:""
    }

    override fun getThumbImage(): String {
        return mThumbImage ?: ""
    }

    override fun getTitle(): String {
        return mTitle?:""
    }

    override fun getUrl(): String {
        return mUrl?:""
    }
}
