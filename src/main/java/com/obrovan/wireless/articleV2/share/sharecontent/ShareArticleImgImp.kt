/*
 * Share payload for a picture share that carries only its analysis type: the share type is fixed
 * to share_type_pic and every text field is empty.
 */
package com.obrovan.wireless.articleV2.share.sharecontent

import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareArticleImgImp(var mFromType: String) : ShareData {
    override fun getAnalysisType(): String {
        return mFromType
    }

    override fun getShareType(): String {
        return "share_type_pic"
    }

    /**
     * The channel is ignored; the payload does not change per channel.
     */
    override fun setChannel(channel: Int) {

    }

    override fun getContent(): Any {
        return ""
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getThumbImage(): String {
        return ""
    }

    override fun getUrl(): String {
        return ""
    }

    override fun getDesc(): String {
        return ""
    }

    override fun getImage(): String {
        return ""
    }

}
