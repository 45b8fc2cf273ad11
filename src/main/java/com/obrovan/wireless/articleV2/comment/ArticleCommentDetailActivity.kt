/*
 * Shows one article comment with its replies by giving the base comment-detail screen its
 * article-specific requests and actions. launchForResult records whether the caller is the article
 * detail screen, then starts this activity with the comment id, note and source tag.
 * getDataFromIntent reads the note back. handleConversationData stores the loaded parent's note
 * and note id, which later replies and reply posts use. onResume and onPause time a reading
 * session only for launches from the article detail screen. Report, delete and like actions call
 * MainHttp, and delete and like post a RxBusPostArticleCommentEvent on success.
 */
package com.obrovan.wireless.articleV2.comment

import android.app.Activity
import android.content.Intent

import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog
import com.sybevik.jianshu.core.http.MainHttp
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.comment.activity.BaseCommentDetailActivity
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import com.obrovan.jshulib.rxbus.events.RxBusPostArticleCommentEvent
import com.obrovan.wireless.articleV2.X5ArticleDetailActivity
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.HandpickPushTracker
import com.obrovan.wireless.tracker.QianEventReporter
import com.obrovan.wireless.tracker.TrackingReporter

import io.reactivex.Observable

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus

import retrofit2.Response

import java.util.ArrayList

class ArticleCommentDetailActivity : BaseCommentDetailActivity() {

    companion object {

        /**
         * Static flag shared by every instance, set on each launchForResult call and read in
         * onResume and onPause.
         */
        var isFromArticleDetailActivity = false

        fun launchForResult(activity: Activity, commentId: Long, note: Note, fromTag: String) {
            isFromArticleDetailActivity = activity is X5ArticleDetailActivity
            val intent = Intent(activity, ArticleCommentDetailActivity::class.java)
            intent.putExtra("KEY_ID", commentId)
            intent.putExtra("KEY_DATA", note)
            intent.putExtra("READ_NOTE_FROM", fromTag)
            // The caller gets the result in onActivityResult under request code 2240.
            activity.startActivityForResult(intent, 2240)
            EventTracker.trackEventAndLog(activity, "view_comment_detail")
        }
    }

    override fun getDataFromIntent() {
        super.getDataFromIntent()

        // The type check means a missing or differently typed extra leaves note unchanged.
        val note = intent.getSerializableExtra("KEY_DATA")
        if (note != null && note is Note) {
            this.note = note
        }
    }

    /**
     * Filled from the loaded parent comment in handleConversationData, unlike note, which comes
     * from the intent.
     */
    private var mNote: Note? = null

    protected var noteId: Long = 0
    protected var note: Note? = null

    private var startTime: Long = 0

    override fun handleChildrenData(childrenComments: List<ArticleComment>?) {
        // Throws if the list is null. Each reply gets mNote, and it gets the notebook only when
        // the intent supplied a note.
        childrenComments!!.indices.forEach {
            childrenComments[it].note = this.mNote
            note?.let { currentNote ->
                childrenComments[it].notebook = currentNote.notebook
            }
        }
    }

    override fun notifyAdd(parentComment: ArticleComment?, model: ArticleComment?): ArticleComment? {
        // On success, listeners receive a clone rather than model itself. If cloning fails,
        // tracking runs instead and the original model is returned.
        try {
            val cloneModel = model!!.clone() as ArticleComment
            EventBus.getInstance().post(RxBusPostArticleCommentEvent(cloneModel, RxBusPostArticleCommentEvent.ADD_EVENT))
            return cloneModel
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()

            val type = if (parentComment!!.isParentComment()) "" else ""
            val contentImages = parentComment.images
            val imgCount = contentImages?.size ?: 0
            EventTracker.trackComment(this, type, "", readNoteFrom, imgCount)
            TrackingReporter.reportComment(noteId, model!!.id, TrackingReporter.NOTE_TYPE)
            HandpickPushTracker.reportComment(noteId, note!!.slug, model.id)
            return model
        }
    }

    override fun handleConversationData(parentComment: ArticleComment?) {
        this.mNote = parentComment?.note
        // A missing parent or note gives noteId 0, and later requests send that value unchanged.
        this.noteId = parentComment?.note_id ?: 0L
    }

    override fun onPause() {
        super.onPause()
        // startTime is set in onResume under the same flag. Resuming at 10000 ms and pausing at
        // 25500 ms reports 15 seconds, because integer division drops the fraction.
        if (isFromArticleDetailActivity) {
            // reading time in seconds
            val endTime = (System.currentTimeMillis() - this.startTime) / 1000
            QianEventReporter.upload(QianEventReporter.QianEventBuilder.noteCommentReading(noteId, endTime).build())
        }
    }

    override fun getReplayCommentObservable(parentComemntId: Long, commentStr: String, imgKeyList: ArrayList<String>): Observable<ArticleComment> {
        // Uses noteId, so handleConversationData must have run first for the id to be nonzero.
        return MainHttp.getInstance().postComment(noteId.toString(), parentComemntId, commentStr, imgKeyList)
    }

    override fun getChildrenCommentsObservable(): Observable<List<ArticleComment>> {
        // Fetches replies for mCommentId and passes seenIds from the base class.
        return MainHttp.getInstance().getCommentsByIds(mCommentId.toString(), seenIds)
    }

    override fun getCommentObservable(): Observable<ArticleComment> {
        return MainHttp.getInstance().getRecentComments(mCommentId.toString())
    }

    override fun fromPage(): Int {
        return 2006
    }

    override fun toCommentDialog(content: String, parentId: Long) {
        // parentId is not used. The dialog is keyed by mCommentId, with "0" as the second id.
        CommentDialogActivity.launchWithPageType(this, content, mCommentId.toString(), 0.toString(), 1001)
    }

    override fun onResume() {
        super.onResume()
        if (isFromArticleDetailActivity) {
            startTime = System.currentTimeMillis()
        }
    }

    override fun reportComment(commentInfo: ArticleComment) {
        val reportDialog = ReportDialog(this@ArticleCommentDetailActivity, true)
        reportDialog.setReportListener { view ->
            val type = reportDialog.reportType
            // the article module maps the selected report type to its alias
            val typeAlias = BusinessBus.post(this@ArticleCommentDetailActivity, "article/get_article_typealias", type) as String
            val description = reportDialog.content
            // A parent comment sends its own id as parentId, and a reply sends 0.
            val parentId = if (commentInfo.isParentComment()) commentInfo.id else 0L
            MainHttp.getInstance().submitAbuseReport(
                    commentInfo.id, typeAlias, "comment", description, parentId,
                    object : DefaultHttpCallback<ResponseBean>() {
                        override fun onSuccess(responseBean: ResponseBean?) {
                            // A null response shows no toast. Failures fall to
                            // DefaultHttpCallback's default handling.
                            if (null != responseBean) {
                                SafeToast.showShort(this@ArticleCommentDetailActivity, responseBean.message)
                            }
                        }
                    })
        }
        reportDialog.show()
    }

    override fun deleteComment(comment: ArticleComment?) {
        val defaultHttpCallback = object : DefaultHttpCallback<ResponseBean>() {
            override fun onSuccess(response: ResponseBean) {
                if (comment == null) {
                    return
                }
                // Removes the comment from the local list before broadcasting DELETE_EVENT, so
                // listeners see it after the screen has updated.
                updateDeletedCommentList(comment)
                EventBus.getInstance().post(RxBusPostArticleCommentEvent(comment, RxBusPostArticleCommentEvent.DELETE_EVENT))
                EventTracker.trackEventAndLog(this@ArticleCommentDetailActivity, "delete_comment")
            }
        }
        val userSession = UserManager.getInstance()

        // Picks the request by whether the current user wrote the comment. Both requests share the
        // same success callback.
        if (comment!!.isOwnComment(userSession.currentUserId)) {
            MainHttp.getInstance().followUser("${comment.id}", defaultHttpCallback)
        } else {
            MainHttp.getInstance().archiveNote("${comment.id}", defaultHttpCallback)
        }
    }

    override fun likeOrDisLikeComment(commentInfo: ArticleComment, like: Boolean, listener: (like: Boolean) -> Unit) {
        // The listener gets false on failure. On success it gets true, after LOVE_EVENT is posted
        // and the local like state is set to like.
        MainHttp.getInstance().setFollow(commentInfo.id, like, object : DefaultHttpCallback<Response<Int>>() {
            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                listener.invoke(false)
            }

            override fun onSuccess(l: Response<Int>) {
                EventBus.getInstance().post(RxBusPostArticleCommentEvent(commentInfo, RxBusPostArticleCommentEvent.LOVE_EVENT))
                updateCommentLikeStatus(like)
                listener.invoke(true)
            }
        })
    }
}
