package com.sybevik.jianshu.ui.sharecontent

import haruki.jianshu.com.jsshare.share.model.ShareData

/**
 * Picture-only share. Every text field is empty, and image stays null until setImage is called.
 */
class ShareMyQRCodeContentImp : ShareData {

    private var imageFilePath: String? = null

    override val shareType: String
        get() = "share_type_pic"

    override val url: String
        get() = ""

    override val title: String
        get() = ""

    override val image: String?
        get() = imageFilePath

    override val thumbImage: String
        get() = ""

    override val desc: String
        get() = ""

    override val content: Any
        get() = ""

    override fun setChannel(channel: Int) {

    }

    override val analysisType: String
        get() = "我的名片"

    fun setImage(filePath: String?) {
        imageFilePath = filePath
    }
}
