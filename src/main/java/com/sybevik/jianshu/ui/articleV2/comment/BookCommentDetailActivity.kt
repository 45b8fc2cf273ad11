/*
 * Adapts the article comment-detail screen to comments on a book's notebook. The companion start
 * launches it for a result, with the comment id, the note and its flags as extras. The overridden
 * builders supply the requests the base class runs to fetch the root comment, page its replies and
 * post a reply. The delete, like and reply handlers change the adapter's data or views and post a
 * CommentEvent to the shared EventBus, and canReadOriginal always returns false.
 */
package com.sybevik.jianshu.ui.articleV2.comment

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import android.widget.Toast

import com.sybevik.jianshu.common.util.ToastUtils
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.http.callback.ResponseObserver
import com.sybevik.jianshu.core.http.callback.SimpleCallback
import com.sybevik.jianshu.core.http.MainHttp
import com.sybevik.jianshu.core.http.CommentHttp
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.Note
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.base.navigation.CommentNavigator
import com.sybevik.jianshu.ui.articleV2.X5ArticleDetailActivity
import com.obrovan.haruki.R
import com.obrovan.jshulib.Analytics
import com.obrovan.jshulib.event.CommentEvent
import jianshu.foundation.bus.EventBus

import io.reactivex.i
import io.reactivex.m
import io.reactivex.n

import java.io.Serializable

class BookCommentDetailActivity : ArticleCommentDetailActivity() {

    companion object {

        fun start(activity: Activity, commentId: Long, note: Note, isCannotComment: Boolean) {
            // Written on every call before the launch, so it reflects whichever activity started
            // this screen most recently.
            fromX5Article = activity is X5ArticleDetailActivity
            activity.apply {
                val intent = Intent(this, BookCommentDetailActivity::class.java)
                    .apply {
                        putExtra("KEY_ID", commentId)
                        putExtra("is_cannot_comment", isCannotComment)
                        putExtra("is_serial", true)
                        // The explicit cast selects the Serializable overload of putExtra.
                        putExtra("KEY_DATA", note as Serializable)
                    }
                // Request code 2240 is what the launching activity's onActivityResult receives
                // back.
                startActivityForResult(intent, 2240)
                Analytics.track(this, "view_comment_detail")
            }
        }
    }

    override fun buildFetchRequest(): i<ArticleComment> {
        return MainHttp.getInstance().getComment(mCommentId.toString())
    }

    /**
     * Sends the ids of the rows already loaded so the server can return the rest. Each positive id
     * is followed by a comma: loaded ids 10, -1 and 12 give "10,12,". Rows with non-positive ids
     * are left out, and a null data list throws at the !! check.
     */
    override fun buildPageRequest(): i<List<ArticleComment>> {
        val ids = StringBuilder()

        for (comment in adapter.data!!) {
            if (comment.id > 0) {
                ids.append(comment.id.toString())
                ids.append(",")
            }
        }

        return MainHttp.getInstance().getChildComments(mCommentId.toString(), ids.toString())
    }

    override fun buildReplyRequest(parentComment: ArticleComment): i<ArticleComment> {
        // The reply goes to the notebook id taken from note, with parentComment.parentId and the
        // text held in replayContent.
        return MainHttp.getInstance().replyBookComment(note?.notebook?.id.toString(), parentComment.parentId, replayContent)
    }

    override fun trackReply(parentComment: ArticleComment?, model: ArticleComment?) {
        try {
            // Posts a clone instead of the model itself. Only CloneNotSupportedException is
            // caught, and it is just printed.
            EventBus.getInstance().post(CommentEvent(1, model?.clone() as ArticleComment))
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
        }

    }

    override fun canReadOriginal(): Boolean {
        return false
    }

    override fun deleteComment(comment: ArticleComment, position: Int) {
        val observer = object : ResponseObserver<ResponseBean>() {

            override fun onSuccess(t: ResponseBean?) {
                ToastUtils.showToast(this@BookCommentDetailActivity, R.string.delete_success, Toast.LENGTH_SHORT)
                // Deleting the root comment of this screen while it still has replies clears the
                // whole list. Deleting any other comment removes only the row at position. For
                // example, deleting a root that has three replies empties the list, the count
                // drops to 0 and onBackPressed closes the screen.
                if (comment.hasChildComments() && mCommentId == comment.id) {
                    adapter.data!!.clear()
                } else {
                    adapter.data!!.removeAt(position)
                }
                adapter.notifyDataSetChanged()
                if (adapter.getCount() <= 0) {
                    onBackPressed()
                }
                EventBus.getInstance().post(CommentEvent(2, comment))
            }
        }
        // Own comments and other people's comments use different endpoints. Both requests share
        // the same schedulers, the destroy binding and one observer.
        if (comment.isOwnComment(UserManager.getInstance().userId)) {
            CommentHttp.getService().deleteOwnComment(comment.id, comment.parentId)
                .a(CommentHttp.applySchedulers())
                .a(bindUntilDestroy<Any>() as m<Any>)
                .a(observer as n<in Any>)
        } else {
            CommentHttp.getService().deleteOthersComment(comment.id, comment.parentId)
                .a(CommentHttp.applySchedulers())
                .a(bindUntilDestroy<Any>() as m<Any>)
                .a(observer as n<in Any>)
        }
    }

    override fun likeComment(comment: ArticleComment, isLike: Boolean, likeTextView: TextView) {
        MainHttp.getInstance().likeComment(comment.id, isLike, object : SimpleCallback<retrofit2.m<Int>>() {
            // The adapter view and is_liked change only after the server succeeds, and then event
            // 3 is posted.
            override fun onSuccess(code: retrofit2.m<Int>) {
                adapter.updateLikeState(comment, isLike, likeTextView)
                comment.is_liked = isLike
                EventBus.getInstance().post(CommentEvent(3, comment))
            }

            override fun onFailure(code: Int, msg: String) {
                super.onFailure(code, msg)
                // On failure, the like view is redrawn with the opposite state, !isLike.
                adapter.updateLikeView(comment, likeTextView, !isLike, -1)
            }
        })
    }

    override fun openReport(comment: ArticleComment) {
        // Child comments are reported together with their parent_id, and top-level comments with
        // 0.
        CommentNavigator.openReport(this, comment.id, if (comment.isChildComment()) comment.parent_id else 0)
    }

}
