/*
 * Adapts a flow item's link, title, description and image to the ShareData interface as a URL
 * share.
 */
package com.obrovan.jshulib.flow.util

import android.text.TextUtils
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareFlowItemContentImp(
    var mUrl: String,
    var mTitle: String,
    var mDesc: String,
    var mImage: String
): ShareData {
    override fun getImage(): String {
            return mImage
        }
    /**
     * The thumbnail and the full image are the same string.
     */
    override fun getThumbImage(): String {
            return mImage
        }
    override fun getUrl(): String {
            return mUrl
        }
    override fun getTitle(): String {
            return mTitle
        }
    override fun getContent(): Any {
            // Falls back to the title when the description is empty; for example, title "A", empty
            // description and URL "u" give "A @u".
            val desc = if (!TextUtils.isEmpty(mDesc)) mDesc else mTitle
            //分享内容直接拼接分享链接
            return "$desc @${getUrl()}"
        }

    override fun getDesc(): String {
            return mDesc
        }
    override fun getShareType(): String {
            return "share_type_url"
        }
    override fun getAnalysisType(): String = "简友圈信息流"

    /**
     * The channel is ignored, so no getter's result depends on it.
     */
    override fun setChannel(channel: Int) {

    }
}
