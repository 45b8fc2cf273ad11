package com.obrovan.wireless.articleV2.share

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.obrovan.wireless.articleV2.share.activity.ShareArticleOrParagraphActivityNew
import com.obrovan.wireless.articleV2.share.widget.ShareArticleCaptureDialog
import com.obrovan.jshulib.utils.CommentImgUtil
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import haruki.jianshu.com.jsshare.share.model.ShareData
import java.io.Serializable

/**
 * Opens "share as picture" for an article: the share screen (ShareArticleOrParagraphActivityNew)
 * or, from the article page, its capture dialog. The article's title, author, slug and images
 * make the note's share model; an island post's make the post's.
 */
class CallShareArticleManager {
    companion object {

        private fun shareModelOf(article: ArticleDetailModel): ShareArticleModel {
            val model = ShareArticleModel()
            model.noteId = article.id
            model.note_title = article.title
            model.note_author = article.user?.nickname
            model.slug = article.slug
            model.pic_type = ShareArticleModel.SHARE_AS_PIC_TYPE_NOTE
            model.coverimageModels = article.imageModels
            model.cover_image = article.imageModels?.firstOrNull()
            return model
        }

        fun launch(activity: Activity, shareArticle: ShareArticleModel, extraData: Serializable?) {
            val intent = Intent(activity, ShareArticleOrParagraphActivityNew::class.java)
            intent.putExtra("article", shareArticle)
            intent.putExtra("KEY_DATA", extraData)
            activity.startActivity(intent)
        }

        /** An island post's picture: its title, text and images under its island and author; the screen shares the post. */
        fun launchFromPost(activity: Activity, post: PostDetailResp) {
            val model = ShareArticleModel()
            model.type = ShareArticleModel.SHARE_AS_PIC_TYPE_POST
            model.pic_type = ShareArticleModel.SHARE_AS_PIC_TYPE_POST
            model.note_title = post.title
            model.content = post.content
            model.publish_at = post.published_at ?: 0
            model.link = String.format(ShareData.groupPostUrlFormat, post.slug)
            model.group_info = ShareArticleModel.GroupInfo().apply {
                group_name = post.group?.name
                author = post.user?.nickname
                publish_at = post.published_at ?: 0
                post_images = CommentImgUtil.convertToShareAsPicModels(post.images)
            }
            launch(activity, model, post)
        }

        fun launchFromArticle(activity: Activity, article: ArticleDetailModel, shareType: Int) {
            val intent = Intent(activity, ShareArticleOrParagraphActivityNew::class.java)
            intent.putExtra("article", shareModelOf(article))
            intent.putExtra("share_type", shareType)
            activity.startActivity(intent)
        }

        fun launchFromArticleDialog(activity: FragmentActivity, article: ArticleDetailModel, onDismiss: () -> Unit): ShareArticleCaptureDialog {
            val dialog = ShareArticleCaptureDialog()
            dialog.initOriginalData(article)
            dialog.initShareData(shareModelOf(article))
            dialog.setOnDismissListener { onDismiss() }
            dialog.show(activity)
            return dialog
        }
    }
}
