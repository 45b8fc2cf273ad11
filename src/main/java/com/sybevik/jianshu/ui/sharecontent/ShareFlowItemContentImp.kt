/*
 * Turns a feed item's link, title, description and image into URL-type share data; one image
 * string serves as both image and thumbnail, and the channel is ignored.
 */
package com.sybevik.jianshu.ui.sharecontent

import android.text.TextUtils
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareFlowItemContentImp(
        var mUrl: String,
        var mTitle: String,
        var mDesc: String,
        var mImage: String) : ShareData {
    override fun getContent(): Any = "${if (TextUtils.isEmpty(mDesc)) mTitle else mDesc} @${url}"

    override fun getThumbImage(): String = mImage
    override fun getImage(): String = mImage

    override fun getTitle(): String = mTitle
    override fun getDesc(): String = mDesc
    override fun getUrl(): String = mUrl

    override fun setChannel(channel: Int) {}

    override fun getAnalysisType(): String = "墨友圈信息流"
    override fun getShareType(): String = "share_type_url"
}
