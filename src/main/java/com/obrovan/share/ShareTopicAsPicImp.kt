/*
 * Adapts a possibly null topic into share data for picture-style sharing. Title, description,
 * image and link text are all read from the topic, and empty strings or a fixed default image fill
 * in when fields are missing.
 */
package com.obrovan.share

import android.text.TextUtils

import com.sybevik.jianshu.core.http.models.TopicModel

import haruki.jianshu.com.jsshare.share.model.ShareData

class ShareTopicAsPicImp(var topic: TopicModel?) : ShareData {

    override fun setChannel(channel: Int) {

    }

    override fun getDesc(): String {
        return "来自简书《${topic?.name ?: ""}话题》"
    }

    override fun getContent(): Any {
        // With no name, the intro is cut to its first 20 characters. For example, a 25-character
        // intro gives 《first 20》 plus the link, while an 8-character intro is kept whole.
        return if (TextUtils.isEmpty(topic?.name)) {
            topic?.intro?.let {
                if (it.length < 20) {
                    "《${it.substring(0, it.length)}》${url}"
                } else
                    "《${it.substring(0, 20)}》$url"

            } ?: ""

        } else {
            "《${topic?.name ?: ""}》$url"
        }
    }

    override fun getImage(): String {
        return topic?.group?.image ?: "https://static.share.example/assets/default_logo.png"
    }

    override fun getThumbImage(): String {
        return topic?.group?.image ?: "https://static.share.example/assets/default_logo.png"
    }

    override fun getTitle(): String {
        return topic?.name ?: ""
    }

    override fun getUrl(): String {
        return String.format(ShareData.groupTopicUrlFormat, topic?.slug)
    }

    override fun getShareType(): String {
        return "share_type_pic"
    }

    override fun getAnalysisType(): String {
        return "话题主页"
    }
}
