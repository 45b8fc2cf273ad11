/*
 * Serves the detail screen for one comment on a book's note, and its replies, by filling in the
 * hooks of BaseCommentDetailActivity. The Note passed in the launch Intent is kept in note and
 * stamped onto every loaded, added or conversation comment so they carry it. Network calls go
 * through MainHttp or HttpClientManager, and each successful add, like or delete is also posted as
 * an RxBusPostBookCommentEvent on EventBus. Callers start the screen through startForResult, which
 * writes the extras that getDataFromIntent reads back.
 */
package com.obrovan.wireless.articleV2.comment

import android.app.Activity
import android.content.Intent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.ReportDialog
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.MainHttp
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.comment.activity.BaseCommentDetailActivity
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import com.obrovan.jshulib.rxbus.events.RxBusPostBookCommentEvent
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.Observable
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import retrofit2.Response

class BookCommentDetailActivity : BaseCommentDetailActivity() {

    protected var note: Note? = null
    protected var noteId: Long = 0L

    /**
     * Any "KEY_DATA" value that is not a Note is ignored, so note stays null and later steps skip
     * the notebook copy.
     */
    override fun getDataFromIntent() {
        super.getDataFromIntent()
        intent.getSerializableExtra("KEY_DATA").let {
            if (it is Note) {
                note = it
            }
        }
    }

    /**
     * Joins the ids of the comments already in the adapter, each followed by a comma; ids of 5, -1
     * and 9 give "5,9,". Items with an id of zero or less are left out.
     */
    override fun getChildrenCommentsObservable(): Observable<List<ArticleComment>> {
        var ids = ""
        adapter.allItems!!.forEach { it as ArticleComment
            if (it.id > 0 ) {
                ids += "${it.id},"
            }
        }

        return MainHttp.getInstance().getCommentsByKey(mCommentId.toString(), ids)
    }

    override fun getCommentObservable(): Observable<ArticleComment> {
        return MainHttp.getInstance().getCommentsFirstPage(mCommentId.toString())
    }

    override fun toCommentDialog(content: String, parentId: Long) {
        CommentDialogActivity.launchWithPageType(this@BookCommentDetailActivity, content,
                mCommentId.toString(), 0.toString(), 1002)
    }

    /**
     * Posts a clone with note attached, so the event carries the note. A null model returns null
     * and posts nothing. If cloning fails, the original model is returned and no event is posted.
     */
    override fun notifyAdd(parentComment: ArticleComment?, model: ArticleComment?): ArticleComment? {
        try {
            var newComment = (model ?: return null).clone() as ArticleComment
            newComment.note = note
            EventBus.getInstance().post(RxBusPostBookCommentEvent(RxBusPostBookCommentEvent.ACTION_ADD, newComment))
            return newComment
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            return model
        }

    }

    override fun getReplayCommentObservable(parentComemntId: Long, commentStr: String, imgKeyList: ArrayList<String>): Observable<ArticleComment> {
        // The id sent is the notebook id of the Intent's note, not the comment id.
        return MainHttp.getInstance().postCommentAsync(note?.notebook?.id.toString(), parentComemntId, commentStr, imgKeyList)
    }

    override fun likeOrDisLikeComment(commentInfo: ArticleComment, like: Boolean, listener: (Boolean) -> Unit) {
        // On success the event is posted and the base class updates the like state before the
        // listener hears true. On failure the default handling runs first, then the listener gets
        // false.
        MainHttp.getInstance().setCommentLike(commentInfo.id, like, object : DefaultHttpCallback<Response<Int>>() {
            override fun onSuccess(res: Response<Int>) {
                EventBus.getInstance().post(RxBusPostBookCommentEvent(RxBusPostBookCommentEvent.ACTION_LIKE, commentInfo))
                updateCommentLikeStatus(like)
                listener(true)
            }

            override fun onFailure(status: Int, errorString: String) {
                super.onFailure(status, errorString)
                listener(false)
            }
        })
    }

    override fun handleConversationData(parentComment: ArticleComment?) {
        // Requires a non-null parent comment. It copies the note, and the notebook only when a
        // note exists, then records that comment's note_id in noteId.
        parentComment!!.note = note
        if (note != null) {
            parentComment.notebook = note?.notebook ?: null
        }
        noteId = parentComment.note_id
    }

    override fun handleChildrenData(childrenComments: List<ArticleComment>?) {
        childrenComments!!.forEach {
            it.note = note
            if (note != null) {
                it.notebook = note?.notebook ?: null
            }
        }
    }

    /**
     * Own comments and other people's comments use different endpoints but share one observer.
     * bindUntilDestroy drops the request when the screen is destroyed. A null comment sends no
     * request.
     */
    override fun deleteComment(comment: ArticleComment?) {
        val observer = object : BaseResponseObserver<ResponseBean>() {
            override fun onSuccess(model: ResponseBean?) {
                if (comment != null) {
                    updateDeletedCommentList(comment)
                    EventBus.getInstance().post(RxBusPostBookCommentEvent(RxBusPostBookCommentEvent.ACTION_DELETE, comment))
                }
            }
        }
        comment?.let {
            if (it.isOwnComment(UserManager.getInstance().currentUserId)) {
                //是自己发的评论，点击删除评论进行删除
                HttpClientManager.getApiService().deleteOwnComment(it.id, it.parentId)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(bindUntilDestroy())
                        .subscribe(observer)
            } else {
                //删除别人的评论
                HttpClientManager.getApiService().deleteOthersComment(it.id, it.parentId)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(bindUntilDestroy())
                        .subscribe(observer)
            }
        }
    }

    override fun reportComment(commentInfo: ArticleComment) {


        //告警
        val dialog = ReportDialog(this, true)
        dialog.setReportListener {
            // The dialog's report type is turned into an alias through the BusinessBus route, and
            // the result must be a String.
            val articleReportType = dialog.reportType
            val typeAlias =
                    BusinessBus.post(this@BookCommentDetailActivity, "article/get_article_typealias", articleReportType) as String
            val message = dialog.content

            // Only a parent comment sends its own id as the extra id. A reply sends 0.
            fun getId(): Long {
                return if (commentInfo.isParentComment()) {
                    commentInfo.id
                } else {
                    0
                }
            }

            val type = "book_comment"

            MainHttp.getInstance().submitAbuseReport(commentInfo.id, typeAlias, type, message, getId(), object : DefaultHttpCallback<ResponseBean>() {
                override fun onSuccess(model: ResponseBean?) {
                    // The server's message is shown only when a response body is present.
                    if (model != null) {
                        //告警提交成功
                        SafeToast.showShort(this@BookCommentDetailActivity, model.message)
                    }
                }
            })
        }
        dialog.show()
    }


    override fun fromPage(): Int {
        return 2004
    }

    companion object {
        fun startForResult(activity: Activity, commentId: Long, note: Note?, isCannotComment: Boolean) {
            val intent = Intent(activity, BookCommentDetailActivity::class.java)
            intent.putExtra("KEY_ID", commentId)
            intent.putExtra("is_cannot_comment", isCannotComment)
            intent.putExtra("is_serial", true)
            intent.putExtra("KEY_DATA", note)
            // The request code 2240 is what the caller receives in onActivityResult.
            activity.startActivityForResult(intent, 2240)
            EventTracker.trackEventAndLog(activity, "view_comment_detail")
        }
    }
}
