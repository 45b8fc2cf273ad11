/*
 * Handles the like, comment and share actions for an article item in a friends feed. Liking flips
 * the article's current liked state through a server request, reports the outcome to an optional
 * callback and, on success, sends an analytics event. Commenting posts to a business bus, which
 * opens either the existing comments or a new comment entry. Sharing opens a share dialog built
 * from the article's slug, title, description and thumbnail. The view passed to the constructor
 * also hosts the share dialog.
 */
package com.obrovan.jshulib.flow.ui.presenter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.LikeArticleRB
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.jshulib.flow.util.ShareFlowItemContentImp
import com.obrovan.wireless.tracker.EventTracker
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.ResultCallback
import jianshu.foundation.util.QiniuImageAPIUtil
import jianshu.foundation.util.ParseUtil2

open class FriendCircleItemViewPresenter(val context: FriendCircleItemViewContract.V) : FriendCircleItemViewContract.P {

    override fun loveArticle(model: ArticleDetailModel, callback: ResultCallback<LikeArticleRB>?) {
        val noteId = ParseUtil2.longToString(model.id)
        // Requests the opposite of the current state, so a liked article is unliked.
        val likeResult = !model.isLiked
        ApiManager.getInstance().setArticleLike(noteId, likeResult, 0, object : DefaultHttpCallback<LikeArticleRB>() {

            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                callback?.fail(null)
            }

            override fun onSuccess(likeArticleRB: LikeArticleRB?) {
                // A null success body reaches neither the callback nor analytics.
                if (likeArticleRB == null) {
                    return
                }
                callback?.success(likeArticleRB)
                val etitle = if (likeResult) "like_note" else "unlike_note"
                // The note type is reported only for likes; for unlikes it stays null.
                var noteType: String? = null
                if (likeResult) {
                    noteType = model.noteType
                }
                val analisis = EventTracker.createAnalysisParams()
                analisis.eventName(etitle)
                analisis.origin("简友圈_全部")
                analisis.noteType(noteType)
                analisis.from("简友圈_全部")
                analisis.send()
            }
        })
    }

    override fun commentArticle(context: Context, noteData: ArticleDetailModel) {
        val entity = noteData
        val articleId = ParseUtil2.longToString(noteData.id)
        // With at least one comment, the post opens the article's comment section; with zero, it
        // posts the comment entry route instead.
        if (entity.getCommentsCount() > 0) {
            BusinessBus.post(context, "article/locate2ArticleDetailComments", articleId, "简友圈_全部")
        } else {
            BusinessBus.post(context, "article/callFromArticleComment", "简友圈_全部", articleId, "", 0L, false)
        }
    }

    /**
     * 弹出分享列表
     */
    override fun displaySharePopWindow(noteData: ArticleDetailModel) {
        // The dialog is shown only when the view is an Activity; otherwise nothing happens.
        if (context is Activity) {
            val shareItems = ShareItemFactory.getPicShareItems()
            val shareSlug = noteData.slug
            val url = "https://www.blogsite.example/p/" + shareSlug
            val simpleShareContent = ShareFlowItemContentImp(url, noteData.title, noteData.desc, QiniuImageAPIUtil.thumbnailUrl(noteData.listImage, 128, 128))
            val shareDialog = ShareDialog.newInstance()
            shareDialog.setItems(shareItems)
            shareDialog.setShareContent(simpleShareContent)
            shareDialog.show(context as FragmentActivity)
        }
    }

}
