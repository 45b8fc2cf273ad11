/*
 * Builds the Weibo-style text for sharing an article as a picture. getContent takes the message
 * from the article when present, else from shareArticle's title, else a fixed comment line. Title
 * and url come from mArticle through getTitle and getUrl, which the private helpers reuse.
 */
package com.obrovan.wireless.articleV2.share.sharecontent

import android.text.TextUtils
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import com.sybevik.jianshu.core.user.UserSessionManager
import haruki.jianshu.com.jsshare.share.model.ShareData

/**
 * 分享到微博的内容
 */
class ShareAsPicContentImp(
        var mArticle: ArticleDetailModel?,
        private var shareArticle: ShareArticleModel?,
        private var mFromType: String)
    : ShareData {

    override fun getAnalysisType(): String {
        return mFromType
    }

    override fun getShareType(): String {
        return "share_type_pic"
    }

    override fun setChannel(channel: Int) {

    }

    /**
     * Branch order matters: serial articles take serialWbContent, the current user's own articles
     * get a first-person line, and others get a recommendation naming the author and their Weibo
     * handle.
     */
    override fun getContent(): Any {
        var content: String? = null

        if (mArticle != null) {
            if (mArticle!!.isSerial) {
                content = serialWbContent
            } else {
                val sb = StringBuilder()
                if (mArticle!!.user.id == UserSessionManager.getInstance().currentUserId) {
                    sb.append("我在墨页新发表了文章《")
                    // Own-article titles are cut to MAX_FIRST characters with no ellipsis; a
                    // 60-character title keeps its first 50.
                    if (mArticle!!.title.length > MAX_FIRST) {
                        sb.append(mArticle!!.title.substring(0, MAX_FIRST))
                    } else {
                        sb.append(mArticle!!.title)
                    }
                    sb.append("》")
                    sb.append(url)
                } else {
                    sb.append(weiboContentTitle)
                    sb.append(mArticle!!.user.nickname)
                    val weiboName = weiboName
                    if (!TextUtils.isEmpty(weiboName)) {
                        sb.append("（ @")
                        sb.append(weiboName)
                        sb.append("）")
                    }
                    sb.append("的文章")
                    sb.append("《")
                    // Here a truncated title gets "..." appended, so 60 characters become 50 plus
                    // the ellipsis.
                    if (mArticle!!.title.length > MAX_FIRST) {
                        sb.append(mArticle!!.title.substring(0, MAX_FIRST))
                        sb.append("...")
                    } else {
                        sb.append(mArticle!!.title)
                    }
                    sb.append("》")
                    sb.append(url)
                }
                // Both non-serial branches end with the download suffix; serial content adds its
                // own copy.
                sb.append(_SUFFIX)
                content = sb.toString()
            }
        } else if (shareArticle != null) {
            content = "我在墨页的文章《" + shareArticle!!.note_title + "》中发表了评论，快来围观我吧～～"
        }

        // Reached only when both mArticle and shareArticle are null.
        if (content == null) {
            content = "我在墨页的文章中发表了评论，快来围观我吧～～"
        }

        return content
    }

    override fun getTitle(): String {
        return mArticle?.title ?: ""
    }

    override fun getThumbImage(): String {
        return ""
    }

    override fun getUrl(): String {
        // Fills ShareData.articleUrlFormat with the article slug; empty when there is no article.
        return mArticle?.let { String.format(ShareData.articleUrlFormat, it.slug) } ?: ""
    }

    override fun getDesc(): String {
        return ""
    }

    override fun getImage(): String {
        return ""
    }

    /**
     * Title and url are used whole here, unlike the truncated non-serial branches.
     */
    private val serialWbContent: String
        get() {
            return title + " " + url + "（下载@墨页 App，创作你的创作 https://social.example/p/0000000000000）"
        }

    /**
     * 作者的微博昵称
     */
    private val weiboName: String?
        get() {
            // Null when the author or their SNS nicknames are missing, which makes getContent
            // leave out the handle bracket.
            var name: String? = null
            if (mArticle?.user != null) {
                if (mArticle?.user?.getSnsNicknames() != null) {
                    name = mArticle?.user?.getSnsNicknames()?.weibo
                }
            }
            return name
        }

    val weiboContentTitle: String
        get() = "推荐墨页作者："

    companion object {

        private const val MAX_FIRST = 50
        private const val github = "https://social.example/p/0000000000000"
        private const val _SUFFIX = "（下载@墨页 App，创作你的创作 " + github + "）"
    }
}
