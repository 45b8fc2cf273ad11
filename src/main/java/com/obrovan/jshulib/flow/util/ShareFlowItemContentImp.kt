package com.obrovan.jshulib.flow.util

import android.text.TextUtils
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareFlowItemContentImp(
    var mUrl: String,
    var mTitle: String,
    var mDesc: String,
    var mImage: String
): ShareData {
    override val image: String
        get() {
            return mImage
        }
    /**
     * The thumbnail reuses the full image URL.
     */
    override val thumbImage: String
        get() {
            return mImage
        }
    override val url: String
        get() {
            return mUrl
        }
    override val title: String
        get() {
            return mTitle
        }
    override val content: Any
        get() {
            // An empty or null description falls back to the title, so the text is never just "
            // @url"; e.g. title "T", url "u" gives "T @u".
            val desc = if (!TextUtils.isEmpty(mDesc)) mDesc else mTitle
            //分享内容直接拼接分享链接
            return "$desc @$url"
        }

    override val desc: String
        get() {
            return mDesc
        }
    override val shareType: String
        get() {
            return "share_type_url"
        }
    override val analysisType: String
        get() = "简友圈信息流"

    /**
     * The channel is ignored, so shared content is the same on every channel.
     */
    override fun setChannel(channel: Int) {

    }
}
