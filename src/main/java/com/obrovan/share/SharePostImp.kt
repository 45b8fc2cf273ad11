/*
 * Supplies the share data for a group post shared as a link, reading from mPostDetail and
 * labelling analytics with the optional analysisText.
 */
package com.obrovan.share

import android.text.TextUtils
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.core.http.models.PostDetailResp
import haruki.jianshu.com.jsshare.share.model.ShareData
import jianshu.foundation.bus.BusinessBus

/**
 * description: 分享帖子
 */
class SharePostImp(
    var mPostDetail: PostDetailResp?,
    var analysisText: String? = null
) : ShareData {

    override fun getDesc(): String {
        return "来自简书《" + (BusinessBus.post(AppContext.getContext(),
            "group/filterRepeatedTitle/", mPostDetail?.group?.name) ?: "简书") + "小岛》"
    }

    /**
     * Prefers the first post image's url, then the group image, then the fixed logo; for example,
     * a post with no images but a group image uses the group image.
     */
    override fun getImage(): String {
        return if (mPostDetail?.images?.isNullOrEmpty() == false) mPostDetail?.images?.get(0)?.url ?: mPostDetail?.group?.image
        ?: "https://static.jianshu.io/assets/jianshu_default_logo.png" else mPostDetail?.group?.image
            ?: "https://static.jianshu.io/assets/jianshu_default_logo.png"

    }

    override fun getThumbImage(): String {
        return if (mPostDetail?.images?.isNullOrEmpty() == false) mPostDetail?.images?.get(0)?.url ?: mPostDetail?.group?.image
        ?: "https://static.jianshu.io/assets/jianshu_default_logo.png" else mPostDetail?.group?.image
            ?: "https://static.jianshu.io/assets/jianshu_default_logo.png"
    }

    /**
     * With an empty or null title, the full content is used, not truncated as in getContent; with
     * neither, the title is empty.
     */
    override fun getTitle(): String {
        return if (TextUtils.isEmpty(mPostDetail?.title)) mPostDetail?.content
            ?: "" else mPostDetail?.title
            ?: ""
    }

    override fun getUrl(): String {
        return String.format(ShareData.groupPostUrlFormat, mPostDetail?.slug)
    }

    override fun setChannel(channel: Int) {
    }

    override fun getShareType(): String {
        return "share_type_url"
    }

    /**
     * Empty when no analysisText was given.
     */
    override fun getAnalysisType(): String {
        return analysisText ?: ""
    }

    /**
     * Builds 《title》 or 《first 20 characters of content》 followed by url; an empty title together
     * with null content gives an empty string.
     */
    override fun getContent(): Any {
        if (TextUtils.isEmpty(mPostDetail?.title)) {
            return mPostDetail?.content?.let {
                if (it.length < 20) "《" + it.substring(0, it.length) + "》" + url else "《" + it.substring(
                    0,
                    20) + "》" + url
            } ?: ""
        } else {
            return "《" + (mPostDetail?.title ?: "") + "》" + url
        }
    }

}
