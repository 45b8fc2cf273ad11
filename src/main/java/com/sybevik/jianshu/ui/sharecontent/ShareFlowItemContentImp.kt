package com.sybevik.jianshu.ui.sharecontent

import android.text.TextUtils
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareFlowItemContentImp(
        var mUrl: String,
        var mTitle: String,
        var mDesc: String,
        var mImage: String) : ShareData {
    override val content: Any
        get() = "${if (TextUtils.isEmpty(mDesc)) mTitle else mDesc} @${url}"

    override val thumbImage: String
        get() = mImage
    override val image: String
        get() = mImage

    override val title: String
        get() = mTitle
    override val desc: String
        get() = mDesc
    override val url: String
        get() = mUrl

    override fun setChannel(channel: Int) {}

    override val analysisType: String
        get() = "墨友圈信息流"
    override val shareType: String
        get() = "share_type_url"
}
