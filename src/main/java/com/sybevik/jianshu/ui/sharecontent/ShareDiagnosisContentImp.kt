/*
 * Describes sharing the diagnosis page as a picture share. Content, description, image, thumbnail,
 * title and URL are all empty strings, so only the analysis type and share type carry values.
 */
package com.sybevik.jianshu.ui.sharecontent

import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareDiagnosisContentImp () :ShareData{

    override fun getAnalysisType(): String {
        return "诊断页面"
    }

    override fun getContent(): Any {
        return ""
    }

    override fun getDesc(): String {
        return ""
    }

    override fun getImage(): String {
        return ""
    }

    /**
     * Ignored, so the result is the same on every channel.
     */
    override fun setChannel(channel: Int) {

    }

    override fun getShareType(): String {
        return "share_type_pic"
    }

    override fun getThumbImage(): String {
        return ""
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getUrl(): String {
        return ""
    }
}
