/*
 * Describes a picture share whose only payload is an image file path, given through setImage after
 * construction; every other field is empty and the channel is ignored.
 */
package com.sybevik.jianshu.ui.sharecontent

import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareMyQRCodeContentImp : ShareData {

    private var imageFilePath: String? = null

    override fun getShareType(): String = "share_type_pic"

    override fun getUrl(): String = ""

    override fun getTitle(): String = ""

    override fun getImage(): String? = imageFilePath

    override fun getThumbImage(): String = ""

    override fun getDesc(): String = ""

    override fun getContent(): Any = ""

    override fun setChannel(channel: Int) {

    }

    override fun getAnalysisType(): String = "我的名片"

    /**
     * Call this before sharing; until then getImage returns null.
     */
    fun setImage(filePath: String?) {
        imageFilePath = filePath
    }
}
