/*
 * Specializes the shared wonderful-comment list screen for group posts by filling in each process
 * hook of BaseWonderfulCommentListActivity with a GroupApiService request. Adding, deleting and
 * liking a comment end by posting an RxBusPostPostCommentEvent on the EventBus. initCommentEvent
 * subscribes to that same event type and updates mCommentListAdapter, so this screen's own writes
 * refresh the list through the bus and not through direct calls. The hooks that need the post read
 * it from wonderfulListData.data, cast to PostDetailResp. Reporting and silencing share one lazily
 * built dialog manager.
 */
package com.obrovan.wireless.post.activity

import android.content.Context
import android.content.Intent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.WonderfulListData
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.comment.activity.BaseWonderfulCommentListActivity
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import com.obrovan.jshulib.rxbus.events.RxBusPostPostCommentEvent
import com.obrovan.wireless.group.report.GroupHandlingReportManager
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.disposables.Disposable
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer

class PostWonderfulCommentListActivity : BaseWonderfulCommentListActivity() {

    /**
     * Built on first use by processSilenceUser or processReport, and then reused by both.
     */
    private val mReportDialogManager by lazy { GroupHandlingReportManager() }

    companion object {
        /**
         * Does nothing when postData is null. A missing slug is sent as "" and a missing featured
         * count as 0. READ_NOTE_FROM is only put when it is non-empty, so the receiver finds the
         * extra absent rather than blank.
         */
        fun startFromPost(
            context: Context,
            postData: PostDetailResp?,
            readNoteFrom: String?
        ) {
            postData?.let { data ->
                Intent(context, PostWonderfulCommentListActivity::class.java).apply {
                    // postData and data refer to the same object here; the whole post also travels
                    // inside the extra.
                    val wonderfulListData = WonderfulListData(WonderfulListData.FromPage.POST, postData.slug ?: "", postData.featured_comments_count ?: 0, data = data)
                    putExtra("KEY_DATA", wonderfulListData)
                    if (!readNoteFrom.isNullOrEmpty()) {
                        putExtra("READ_NOTE_FROM", readNoteFrom)
                    }
                }.let {
                    context.startActivity(it)
                }
            }
        }
    }

    override fun fromPage(): Int {
        // Fixed page code handed back to the base class.
        return 2007
    }

    /**
     * Returns the subscription to the base class. Events of this type from any poster reach this
     * consumer, including the ones this activity posts after delete, like and send. Each kind maps
     * to an adapter action tag: ADD_EVENT to "addcomment", DELETE_EVENT to "deletecomment" and
     * LOVE_EVENT to "updatecomment". Any other kind, or a null event, is ignored.
     */
    override fun initCommentEvent(): Disposable? =
            EventBus.getInstance()
                    .subscribeByType(RxBusPostPostCommentEvent::class.java, object : SafeConsumer<RxBusPostPostCommentEvent>() {
                        override fun consume(event: RxBusPostPostCommentEvent?) {
                            event?.let {
                                when (it.mEvent) {
                                    RxBusPostPostCommentEvent.ADD_EVENT -> {
                                        mCommentListAdapter?.updateComment(it.updatedComment as ArticleComment, "addcomment")
                                    }
                                    RxBusPostPostCommentEvent.DELETE_EVENT -> {
                                        mCommentListAdapter?.updateComment(it.updatedComment as ArticleComment, "deletecomment")
                                    }
                                    RxBusPostPostCommentEvent.LOVE_EVENT -> {
                                        mCommentListAdapter?.updateComment(it.updatedComment as ArticleComment, "updatecomment")
                                    }
                                    else -> {}
                                }
                            }
                        }
                    })

    /**
     * Shows the report action dialog with code 11 and runs the silence request only when it is
     * confirmed. The group id and user id come from the comment and fall back to "0" when the
     * comment, its post, group or user is missing. On success it only records a tracking event and
     * shows no toast. On failure the base observer handles the error.
     */
    override fun processSilenceUser(comment: ArticleComment?) {
        val requestShutUpInterface: (String, String) -> Unit = { contentOption, content ->
            val params: MutableMap<String, String> = HashMap()
            params["group_id"] = (comment?.post?.group?.id ?: 0L).toString()
            params["user_id"] = (comment?.user?.id ?: 0L).toString()
            params["action_option"] = contentOption
            params["content"] = content

            HttpClientManager.getInstance().create(GroupApiService::class.java).silenceAuthor("silence", params)
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onSuccess(resp: ResponseBean?) {
                            EventTracker.trackListEvent("banned_island_user", mutableListOf("island"), mutableListOf(comment?.post?.group?.name))
                        }
                    })
        }
        // The dialog's first callback argument is unused. A null reportModel becomes an empty
        // action_option.
        mReportDialogManager.showReportActionDialog(this, 11, "禁言作者") { _, content, reportModel ->
            requestShutUpInterface.invoke(reportModel?.key ?: "", content)
        }
    }

    override fun processToCommentDetail(commentInfo: ArticleComment?) {
        // A null comment opens the detail screen with id 0.
        PostCommentDetailActivity.startForResult(this, commentInfo?.id ?: 0L, readNoteFrom)
    }

    /**
     * Asks for featured comments with a count of 3, max_score taken from mMaxScore, and
     * with_children_count of 100. The caller's listener gets (true, list) on success and (false,
     * null) on error.
     */
    override fun processRequestWonderfulComments(slug: String, listener: (Boolean, List<ArticleComment>?) -> Unit) {
        val postSlug = slug

        val params: MutableMap<String, Int> = HashMap()
        params["count"] = 3
        params["max_score"] = mMaxScore // 最高分数
        params["with_children_count"] = 100

        HttpClientManager.getInstance().create(GroupApiService::class.java).requestPostWonderFulComment(postSlug, params)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<ArticleComment>?>() {
                    override fun onSuccess(wonderfulComments: List<ArticleComment>?) {
                        // Each comment gets the post taken from the list data. processSilenceUser
                        // later reads the group id through comment.post, and it falls
                        // back to 0 when it is missing.
                        wonderfulComments?.forEach { articleComment ->
                            articleComment.post = wonderfulListData?.data as? PostDetailResp
                        }
                        // The list may still be null here, and the listener receives it as it is.
                        listener(true, wonderfulComments)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        // Calls super first so the base observer's error handling still runs, and
                        // only then reports failure.
                        listener(false, null)
                    }
                })
    }

    /**
     * A null comment sends nothing. When the comment belongs to the current user, the plain delete
     * endpoint is used; otherwise the by-author endpoint is used. Both requests are bound to
     * bindUntilDestroy and share one observer. On success that observer toasts and posts
     * DELETE_EVENT, which initCommentEvent then applies to the adapter.
     */
    override fun processDeleteComment(comment: ArticleComment?) {
        val irConsumerAll = object : BaseResponseObserver<ResponseBean>() {
            override fun onSuccess(resp: ResponseBean?) {
                SafeToast.showShort(this@PostWonderfulCommentListActivity, "评论删除成功")
                comment?.let {
                    EventBus.getInstance().post(RxBusPostPostCommentEvent(it, RxBusPostPostCommentEvent.DELETE_EVENT))
                }
            }
        }
        if (comment != null) {
            if (comment.isOwnComment(UserManager.getInstance().currentUserId)) {
                HttpClientManager.getInstance().create(GroupApiService::class.java).requestDeletePostComment(comment.id, comment.parentId)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(bindUntilDestroy())
                        .subscribe(irConsumerAll)
            } else {
                HttpClientManager.getInstance().create(GroupApiService::class.java).requestDeletePostCommentByAuthor(comment.id, comment.parentId)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(bindUntilDestroy())
                        .subscribe(irConsumerAll)
            }
        }
    }

    /**
     * Follows the same confirm-then-request pattern as processSilenceUser, but uses dialog code 16
     * and the abuse-report endpoint. The request is bound to bindUntilDestroy, and success only
     * shows a toast.
     */
    override fun processReport(commentInfo: ArticleComment?) {
        val reportThisComment: (String, String) -> Unit = { contentOption, content ->
            val params: MutableMap<String, String> = HashMap()
            params["action_option"] = contentOption
            params["content"] = content

            HttpClientManager.getInstance().create(GroupApiService::class.java).postPostAbuseReports(commentInfo?.id.toString(), params)
                    .compose(HttpClientManager.wrapResponse())
                    .compose(bindUntilDestroy())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onSuccess(resp: ResponseBean?) {
                            SafeToast.showShort(this@PostWonderfulCommentListActivity, "举报成功")
                        }
                    })
        }
        mReportDialogManager.showReportActionDialog(this,
                16, "举报帖子") { _, content, reportModel ->
            reportThisComment.invoke(reportModel?.key ?: "", content)
        }
    }

    override fun processLikeOrDislike(commentInfo: ArticleComment?, like: Boolean, listener: (Boolean) -> Unit) {
        // A missing id is sent as "0", and the like flag picks "like" or "dislike". On success the
        // same commentInfo object is posted as a LOVE_EVENT before listener(true) runs. On error
        // the base handling runs, then listener(false).
        HttpClientManager.getInstance().create(GroupApiService::class.java).requestLikeOrDislikeComment((commentInfo?.id ?: 0L).toString(), if (like) "like" else "dislike")
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        EventBus.getInstance().post(RxBusPostPostCommentEvent(commentInfo, RxBusPostPostCommentEvent.LOVE_EVENT))
                        listener(true)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        listener(false)
                    }
                })
    }

    override fun processToCommentDialogActivity(content: String, parentId: Long) {
        // Does nothing when there is no list data. If data is not a PostDetailResp, both slugs are
        // passed as null.
        wonderfulListData?.let { listData ->
            val post = listData.data as? PostDetailResp
            CommentDialogActivity.launchForGroup(this@PostWonderfulCommentListActivity,
                    content, post?.slug, post?.group?.slug, parentId
            )
        }
    }

    override fun processPostComment(parentId: Long, commentContent: String?, imgKeyList: ArrayList<String>, listener: (Boolean, ArticleComment?) -> Unit) {
        // A null content is sent as "". parent_id is added only when it is positive, so 0 or a
        // negative value posts a top-level comment.
        HttpClientManager.getInstance().create(GroupApiService::class.java).requestSendPostComment(wonderfulListData?.id.toString(), HashMap<String, String>().apply {
            put("content", commentContent ?: "")
            if (parentId > 0) {
                put("parent_id", parentId.toString())
            }
        }, imgKeyList)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ArticleComment>() {
                    override fun onSuccess(newComment: ArticleComment?) {
                        // The listener runs before ADD_EVENT is posted. The caller therefore sees
                        // the result before the bus-driven adapter update happens.
                        listener(true, newComment)
                        EventBus.getInstance().post(RxBusPostPostCommentEvent(newComment, RxBusPostPostCommentEvent.ADD_EVENT))
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        listener(false, null)
                    }
                })
    }
}
