package com.obrovan.wireless.articleV2.share

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.obrovan.wireless.articleV2.share.activity.ShareArticleOrParagraphActivityNew
import com.obrovan.wireless.articleV2.share.widget.ShareArticleCaptureDialog
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.sybevik.jianshu.core.http.models.article.ShareArticleModel
import java.io.Serializable

/**
 * Opens "share as picture" for an article: the share screen (ShareArticleOrParagraphActivityNew)
 * or, from the article page, its capture dialog. The article's title, author, slug and images
 * make the note's share model.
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
