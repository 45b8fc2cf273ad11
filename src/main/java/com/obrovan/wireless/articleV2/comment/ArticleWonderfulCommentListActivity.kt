/*
 * Shows the featured-comment list for one article by filling in the network and event hooks of
 * BaseWonderfulCommentListActivity. startFromArticle packs the article into a WonderfulListData
 * extra, and the inherited wonderfulListData supplies the article id and serial flag that every
 * request here uses. Each action calls ApiManager with a DefaultHttpCallback and answers through
 * the listener lambda it was given. Successful adds, deletes and likes are also posted on
 * EventBus, and initCommentEvent listens for the article events to patch the adapter. onResume and
 * onPause bracket a reading session whose length is uploaded.
 */
package com.obrovan.wireless.articleV2.comment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.WonderfulListData
import com.sybevik.jianshu.core.http.models.article.ArticleDetailModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.comment.activity.BaseWonderfulCommentListActivity
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import com.obrovan.jshulib.rxbus.events.RxBusPostArticleCommentEvent
import com.obrovan.jshulib.rxbus.events.RxBusPostBookCommentEvent
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.HandpickPushTracker
import com.obrovan.wireless.tracker.QianEventReporter
import com.obrovan.wireless.tracker.QianEventReporter.QianEventBuilder
import com.obrovan.wireless.tracker.TrackingReporter
import io.reactivex.disposables.Disposable
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer
import retrofit2.Response

/**
 * 精彩评论页
 * 默认每页15条评论
 */
class ArticleWonderfulCommentListActivity : BaseWonderfulCommentListActivity() {

    /**
     * Wall-clock milliseconds at the latest onResume; onPause subtracts it to get the visible
     * time.
     */
    private var startTime: Long = 0

    override fun initCommentEvent(): Disposable? {
        // Returns the subscription for the caller to dispose. Null events and unknown mEvent
        // values are ignored. Each known kind maps to an action string for updateComment, and the
        // cast assumes updatedComment holds an ArticleComment.
        return EventBus.getInstance().subscribeByType(RxBusPostArticleCommentEvent::class.java, object : SafeConsumer<RxBusPostArticleCommentEvent>() {
            override fun consume(event: RxBusPostArticleCommentEvent?) {
                if (event != null) {
                    when (event.mEvent) {
                        // 新增评论
                        RxBusPostArticleCommentEvent.ADD_EVENT -> {
                            mCommentListAdapter?.updateComment(event.updatedComment as ArticleComment, "addcomment")
                        }
                        // 删除评论
                        RxBusPostArticleCommentEvent.DELETE_EVENT -> {
                            mCommentListAdapter?.updateComment(event.updatedComment as ArticleComment, "deletecomment")
                        }
                        // 更新评论
                        RxBusPostArticleCommentEvent.LOVE_EVENT -> {
                            mCommentListAdapter?.updateComment(event.updatedComment as ArticleComment, "updatecomment")
                        }
                    }
                }
            }

        })
    }

    override fun onPause() {
        super.onPause()
        wonderfulListData?.let {
            // Whole seconds by integer division, e.g. 95,400 ms visible gives 95. Nothing is
            // uploaded while wonderfulListData is null.
            QianEventReporter.upload(QianEventBuilder.noteCommentReading(it.id.toLong(), (System.currentTimeMillis() - startTime) / 1000).build())
        }
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    override fun fromPage(): Int {
        return 2008
    }

    /**
     * 删除评论
     */
    override fun processDeleteComment(comment: ArticleComment?) {
        // A null comment does nothing, so no dialog is left open.
        if (comment == null) return
        // The blocking dialog is dismissed in success, failure and completion, so it closes
        // whichever of them fire.
        mDialogController?.showNonCancelable()
        val id = comment.id
        val isSelf = comment.isOwnComment(UserManager.getInstance().currentUserId)
        val callback = object : DefaultHttpCallback<ResponseBean>() {
            override fun onSuccess(responseBean: ResponseBean) {
                SafeToast.showResId(this@ArticleWonderfulCommentListActivity, R.string.delete_success)
                // The deleted comment is broadcast as DELETE_EVENT, which initCommentEvent turns
                // into an updateComment call with "deletecomment".
                EventBus.getInstance().post(RxBusPostArticleCommentEvent(comment, RxBusPostArticleCommentEvent.DELETE_EVENT))
                mDialogController?.dismissNonCancelable()
            }

            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                mDialogController?.dismissNonCancelable()
            }

            override fun onCompleted() {
                mDialogController?.dismissNonCancelable()
            }
        }
        // The endpoint is chosen by whether the comment belongs to the current user; the id is
        // sent as a string.
        if (isSelf) {
            ApiManager.getInstance().followUser("" + id, callback)
        } else {
            ApiManager.getInstance().archiveNote("" + id, callback)
        }

    }

    /**
     * 点赞或取消点赞
     */
    override fun processLikeOrDislike(commentInfo: ArticleComment?, like: Boolean, listener: (success: Boolean) -> Unit) {
        // One callback serves both endpoints chosen below.
        val mCommentLikeCallback = object : DefaultHttpCallback<Response<Int>>() {
            override fun onSuccess(intl: Response<Int>?) {
                commentInfo?.let {
                    // Serial articles post a book-comment like event instead of LOVE_EVENT, so the
                    // article-event subscription in initCommentEvent does not receive it.
                    if (wonderfulListData?.isSerial == true) {
                        EventBus.getInstance().post(RxBusPostBookCommentEvent(RxBusPostBookCommentEvent.ACTION_LIKE, commentInfo))
                    } else {
                        EventBus.getInstance().post(RxBusPostArticleCommentEvent(commentInfo, RxBusPostArticleCommentEvent.LOVE_EVENT))
                    }
                }
                // The listener reports success even when commentInfo is null and no event was
                // posted.
                listener(true)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                listener(false)
            }
        }

        if (wonderfulListData?.isSerial == true) {
            // A null comment is sent with id 0.
            ApiManager.getInstance().setNoteFavorite(commentInfo?.id ?: 0, like, mCommentLikeCallback)
        } else {
            ApiManager.getInstance().setFollow(commentInfo?.id ?: 0, like, mCommentLikeCallback)
        }

    }

    override fun processPostComment(parentId: Long, commentContent: String?, imgKeyList: ArrayList<String>, listener: (success: Boolean, comment: ArticleComment?) -> Unit) {
        ApiManager.getInstance().postCommentWithCallback(wonderfulListData?.id.toString(), parentId, commentContent, imgKeyList, object : DefaultHttpCallback<ArticleComment>() {

            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                listener(false, null)
            }

            override fun onSuccess(newComment: ArticleComment) {
                val commentType = if (newComment.isParentComment) "" else ""
                // A null image list counts as 0 images.
                val imgCount = if (newComment.images == null) 0 else newComment.images.size

                EventTracker.trackComment(AppContext.getContext(), commentType, "", readNoteFrom, imgCount)
                TrackingReporter.reportComment(wonderfulListData?.id?.toLong() ?: 0, newComment.id, TrackingReporter.NOTE_TYPE)
                // The cast assumes data is an ArticleDetailModel, as startFromArticle stores; any
                // other data throws ClassCastException here.
                HandpickPushTracker.reportComment(wonderfulListData?.id?.toLong() ?: 0,(wonderfulListData?.data as ArticleDetailModel).slug, newComment.id)
                // The listener gets the new comment before ADD_EVENT is posted, so the caller acts
                // first and the adapter update arrives through initCommentEvent afterwards.
                listener(true, newComment)
                EventBus.getInstance().post(RxBusPostArticleCommentEvent(newComment, RxBusPostArticleCommentEvent.ADD_EVENT))
            }
        })
    }

    override fun processReport(commentInfo: ArticleComment?) {
        val reportDialog = ReportDialog(this@ArticleWonderfulCommentListActivity, true)
        reportDialog.setReportListener(object : ReportDialog.OnSubmitListener {

            override fun onClick(v: View) {
                val type: ReportDialog.ReportType = reportDialog.reportType
                // Asks the bus route for a type alias for the chosen ReportType; the cast below
                // throws if the route returns anything but a String.
                val articleTypeAlias = BusinessBus.post(this@ArticleWonderfulCommentListActivity, "article/get_article_typealias", type)
                val localType = articleTypeAlias as String
                val content = reportDialog.content
                // A null comment makes the submit click throw instead of sending a report.
                commentInfo ?: throw NullPointerException()
                // A parent comment sends its own id as the root, e.g. id 812 gives rootId 812; any
                // other comment sends 0.
                val rootId = if (commentInfo.isParentComment) commentInfo.id else 0L
                ApiManager.getInstance().submitAbuseReport(commentInfo.id,
                        localType,
                        if (wonderfulListData?.isSerial == true) "book_comment" else "comment",
                        content,
                        rootId, object : DefaultHttpCallback<ResponseBean>() {

                    // Only success shows the server's message; failures keep DefaultHttpCallback's
                    // default handling.
                    override fun onSuccess(responseBean: ResponseBean?) {
                        if (responseBean != null) {
                            SafeToast.showShort(this@ArticleWonderfulCommentListActivity, responseBean.message)
                        }
                    }
                })
            }
        })
        reportDialog.show()
    }

    /**
     * 开始加载精彩评论
     */
    override fun processRequestWonderfulComments(id: String, listener: (success: Boolean, wonderfulComments: List<ArticleComment>?) -> Unit) {
        // Requests 15 comments per page from the base's mMaxScore. The id must parse as a Long, or
        // toLong throws NumberFormatException before any request.
        ApiManager.getInstance().getCommentsPage(id.toLong(), 15, mMaxScore, 100, object : DefaultHttpCallback<List<ArticleComment>>() {
            override fun onSuccess(wonderfulComments: List<ArticleComment>?) {
                listener(true, wonderfulComments)
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                listener(false, null)
            }
        })
    }

    /**
     * 进入评论的详情页
     */
    override fun processToCommentDetail(commentInfo: ArticleComment?) {
        // Parent id and note are passed even when null; the bus route decides what to do with
        // them.
        BusinessBus.post(this, "mainApps/to_article_detail_comment", commentInfo?.getParentId(), commentInfo?.note)
    }

    /**
     * 进入评论弹窗
     */
    override fun processToCommentDialogActivity(content: String, parentId: Long) {
        // Without list data nothing is launched; the article's commenting flags are passed so
        // launchIfAllowed can decide whether to open the dialog.
        wonderfulListData?.run {
            CommentDialogActivity.launchIfAllowed(this@ArticleWonderfulCommentListActivity,
                    "",
                    isCommentable,
                    isCannotCommentPaidContent,
                    isSerial,
                    content,
                    parentId, true)
        }
    }

    companion object {
        fun startFromArticle(context: Context, article: ArticleDetailModel?, readNoteFrom: String?) {
            article?.let {
                val intent = Intent(context, ArticleWonderfulCommentListActivity::class.java)
                // The whole article is kept as the data payload, which processPostComment later
                // casts back to ArticleDetailModel.
                val wonderfulListData = WonderfulListData(WonderfulListData.FromPage.ARTICLE, it.id.toString(), it.featured_comments_count, it.isCommentable, it.isCannotCommentPaidContent, it.isSerial, it)
                intent.putExtra("KEY_DATA", wonderfulListData)
                // The reading source is attached only when non-empty; a null article starts
                // nothing at all.
                if (!TextUtils.isEmpty(readNoteFrom)) {
                    intent.putExtra("READ_NOTE_FROM", readNoteFrom)
                }
                context.startActivity(intent)
            }
        }
    }
}
