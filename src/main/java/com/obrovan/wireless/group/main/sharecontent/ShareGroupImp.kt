/*
 * Adapts a nullable group response to the ShareData contract that a share flow reads: share text,
 * description, images, title, analytics label, URL and share type. Every getter reads mGroupInfo
 * when it is called and falls back to fixed text or an empty image string, so a null group never
 * throws. Because mGroupInfo is a var, reassigning it changes what later calls return. setChannel
 * ignores its argument.
 */
package com.obrovan.wireless.group.main.sharecontent

import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.wireless.group.util.GroupUtil
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareGroupImp(var mGroupInfo: GroupInfoResp?) : ShareData {
    override fun setChannel(channel: Int) {

    }

    override fun getContent(): Any {
        // The fallback name is used only when filterRepeatedTitle returns null, for example when
        // the group or its name is missing.
        val groupName = GroupUtil.filterRepeatedTitle(mGroupInfo?.name) ?: "小岛名称"
        return "我在简书《$groupName》小岛等你来 $url"
    }

    override fun getDesc(): String {
        return mGroupInfo?.intro ?: "小岛介绍"
    }

    /**
     * getImage and getThumbImage both return the same group image, or an empty string when there
     * is none.
     */
    override fun getImage(): String {
        return mGroupInfo?.image ?: ""
    }

    override fun getThumbImage(): String {
        return mGroupInfo?.image ?: ""
    }

    override fun getTitle(): String {
        return mGroupInfo?.name ?: "小岛"
    }

    override fun getAnalysisType(): String {
        return "小岛"
    }

    override fun getUrl(): String {
        // The slug is formatted into ShareData.groupUrlFormat, and getContent reuses this URL in the
        // share text.
        return String.format(ShareData.groupUrlFormat, mGroupInfo?.slug)
    }

    override fun getShareType(): String {
        return "share_type_url"
    }
}
