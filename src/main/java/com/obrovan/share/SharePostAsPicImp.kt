/*
 * Supplies the share data for a group post shared as a picture, reading each field from
 * mPostDetail and falling back to fixed defaults when it or its parts are null.
 */
package com.obrovan.share

import android.text.TextUtils
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.core.http.models.PostDetailResp
import haruki.jianshu.com.jsshare.share.model.ShareData
import jianshu.foundation.bus.BusinessBus

/**
 * description: 以图片形式分享帖子
 */
class SharePostAsPicImp(
    var mPostDetail: PostDetailResp?
) : ShareData {


    /**
     * The group name goes through the BusinessBus route group/filterRepeatedTitle/, and a null
     * result falls back to 简书.
     */
    override fun getDesc(): String {
        return "来自简书《" + (BusinessBus.post(AppContext.getContext(),
            "group/filterRepeatedTitle/", mPostDetail?.group?.name) ?: "简书") + "小岛》"
    }

    /**
     * Unlike the link share, there is no group-image fallback: with no post image the fixed logo
     * is used.
     */
    override fun getImage(): String {
        return mPostDetail?.images?.firstOrNull()?.url ?: "https://static.jianshu.io/assets/jianshu_default_logo.png"
    }

    override fun getThumbImage(): String {
        return mPostDetail?.images?.firstOrNull()?.url ?: "https://static.jianshu.io/assets/jianshu_default_logo.png"
    }

    override fun getTitle(): String {
        return mPostDetail?.title ?: ""
    }

    override fun getUrl(): String {
        return String.format(ShareData.groupPostUrlFormat, mPostDetail?.slug)
    }

    override fun setChannel(channel: Int) {
    }

    override fun getShareType(): String {
        return "share_type_pic"
    }

    override fun getAnalysisType(): String {
        return "小岛帖子"
    }

    /**
     * With no title, the content is cut to its first 20 characters, so a 30-character content
     * keeps 20 while an 8-character one stays whole; it is then wrapped in 《》 and followed by url.
     */
    override fun getContent(): Any {
        if (TextUtils.isEmpty(mPostDetail?.title)) {
            return mPostDetail?.content?.let {
                if (it.length < 20) "《" + it.substring(0, it.length) + "》" + url
                else "《" + it.substring(0, 20) + "》" + url
            } ?: ""
        } else {
            return "《" + (mPostDetail?.title ?: "") + "》" + url
        }
    }

}
