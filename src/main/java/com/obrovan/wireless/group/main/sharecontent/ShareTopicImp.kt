/*
 * Adapts a nullable topic to the same ShareData contract. Title, content and URL come from the
 * topic itself. Images and the fallback description come from the group that owns the topic. Every
 * getter reads topic when it is called, so replacing it changes later results, and missing data
 * falls back to fixed text or an empty string.
 */
package com.obrovan.wireless.group.main.sharecontent

import com.sybevik.jianshu.core.http.models.TopicModel
import com.obrovan.wireless.group.util.GroupUtil
import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareTopicImp(var topic: TopicModel?) : ShareData {
    override fun setChannel(channel: Int) {

    }

    override fun getContent(): Any {
        // `$url` calls getUrl(), so the share text ends with the same topic link that getUrl
        // returns.
        return "推荐你一起看《${topic?.name ?: "话题"}》话题 $url"
    }

    override fun getDesc(): String {
        // The intro is used only when it is non-null and non-empty. An empty intro falls back just
        // as a null one does, to text built from the filtered group name, which adds nothing when
        // filterRepeatedTitle returns null.
        return topic?.intro?.isNotEmpty()?.takeIf { it }?.run {
            return@run topic?.intro!!
        } ?: "来自简书${GroupUtil.filterRepeatedTitle(topic?.group?.name) ?: ""}小岛"
    }

    override fun getImage(): String {
        return topic?.group?.image ?: ""
    }

    override fun getThumbImage(): String {
        return topic?.group?.image ?: ""
    }

    override fun getTitle(): String {
        // An empty name falls back to the default title in the same way as a null name.
        return topic?.name?.isNotEmpty()?.takeIf { it }?.run {
            return@run topic?.name!!
        } ?: "话题"
    }

    override fun getAnalysisType(): String {
        return "话题主页"
    }

    override fun getUrl(): String {
        return String.format(ShareData.groupTopicUrlFormat, topic?.slug)
    }

    override fun getShareType(): String {
        return "share_type_url"
    }
}
