/*
 * Shows one comment on a group post together with its replies by filling in the hooks of
 * BaseCommentDetailActivity with GroupApiService requests. handleConversationData stores the
 * parent comment's post in mPostDetail, and later hooks read it: replies get that post attached,
 * new replies are sent to its slug, and the comment dialog gets its slugs. Until it is set, those
 * hooks see null and fall back to empty or null values. Report, silence, like and delete actions
 * send requests and, on success, post RxBusPostPostCommentEvent events on EventBus and log
 * tracking events, most of them tagged with mFromPage.
 */
package com.obrovan.wireless.post.activity

import android.app.Activity
import android.content.Intent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.jshulib.comment.activity.BaseCommentDetailActivity
import com.obrovan.jshulib.comment.activity.CommentDialogActivity
import com.obrovan.jshulib.rxbus.events.RxBusPostPostCommentEvent
import com.obrovan.wireless.group.report.GroupHandlingReportManager
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.Observable
import jianshu.foundation.event.EventBus

class PostCommentDetailActivity : BaseCommentDetailActivity() {
    companion object {
        /**
         * Starts this screen with request code 2240, so the caller's onActivityResult has to check
         * that code. The two boolean extras are always fixed, and "POST_FROM_PAGE" is read back
         * into mFromPage by getDataFromIntent. The view event is tracked as soon as the launch is
         * requested.
         */
        fun startForResult(activity: Activity, commentId: Long, fromPage: String?) {
            val intent = Intent(activity, PostCommentDetailActivity::class.java)
            intent.putExtra("KEY_ID", commentId)
            intent.putExtra("is_cannot_comment", false)
            intent.putExtra("is_serial", true)
            intent.putExtra("POST_FROM_PAGE", fromPage)

            activity.startActivityForResult(intent, 2240)
            EventTracker.trackEventAndLog(activity, "view_comment_detail")
        }
    }

    private var mPostDetail: PostDetailResp? = null

    /**
     * Origin tag sent with the report, reply and delete tracking events; it stays null if the
     * launcher passed no page.
     */
    var mFromPage: String? = null

    override fun getDataFromIntent() {
        super.getDataFromIntent()
        mFromPage = intent.getStringExtra("POST_FROM_PAGE")
    }

    /**
     * The dialog of type 11 collects an action option and a reason, and the lambda then sends them
     * with the comment's group and user ids. A missing group or user is sent as id 0, e.g.
     * group_id "0".
     */
    override fun toSilenceUser(comment: ArticleComment?) {

        val requestShutUpInterface = { actionOption: String, reason: String ->
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .silenceAuthor("silence", hashMapOf<String, String>().apply {
                        put("group_id", "${comment?.post?.group?.id ?: 0L}")
                        put("user_id", "${comment?.user?.id ?: 0}")
                        put("action_option", actionOption)
                        put("content", reason)
                    })
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {

                        override fun onSuccess(t: ResponseBean?) {
                            EventTracker.trackListEvent("banned_island_user", mutableListOf("island"), mutableListOf(comment?.post?.group?.name))
                        }

                    })
        }

        // A null model from the dialog is sent as an empty action option.
        mReportDialogManager.showReportActionDialog(this@PostCommentDetailActivity, 11, "禁言作者") { dialog, advice, model ->
            requestShutUpInterface(model?.key ?: "", advice)
        }
    }

    override fun fromPage(): Int {
        return 2005
    }

    /**
     * Created on first use by either reportComment or toSilenceUser, then reused for both.
     */
    private val mReportDialogManager by lazy { GroupHandlingReportManager() }
    /**
     * Same flow as toSilenceUser but with dialog type 16 and the comment id in the path. On
     * success it shows a toast and tracks the report with mFromPage.
     */
    override fun reportComment(commentInfo: ArticleComment) {
        val reportThisComment: (actionOption: String, advice: String) -> Unit = { actionOption: String, advice: String ->

            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .postPostAbuseReports(commentInfo.id.toString(), hashMapOf<String, String>().apply {
                        put("action_option", actionOption)
                        put("content", advice)
                    })
                    .compose(HttpClientManager.wrapResponse())
                    .compose(bindUntilDestroy())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onSuccess(t: ResponseBean?) {
                            SafeToast.showShort(this@PostCommentDetailActivity, "举报成功")
                            EventTracker.trackListEvent("report_post_comment", mutableListOf("origin"), mutableListOf(mFromPage))
                        }
                    })
        }
        mReportDialogManager.showReportActionDialog(this@PostCommentDetailActivity, 16, "举报评论") { dialog, advice, model ->
            reportThisComment(model?.key ?: "", advice)
        }

    }

    /**
     * A null parent or a parent without a post leaves mPostDetail null, so replies and new
     * comments then get no post or slug.
     */
    override fun handleConversationData(parentComment: ArticleComment?) {
        mPostDetail = parentComment?.post
    }

    override fun getCommentObservable(): Observable<ArticleComment> {
        return HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestPostCommentObservable(mCommentId.toString(), 15)
    }

    override fun getChildrenCommentsObservable(): Observable<List<ArticleComment>> {
        // Ids of the comments already in the adapter are passed as excludes; if allItems is null,
        // excludes is null too.
        val excludes = adapter.allItems?.map { it.id }
        return HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestPostChildCommentObservable(mCommentId.toString(), 15, excludes)
    }

    /**
     * Every reply gets the parent's stored post, so all of them share that one object, or get null
     * if it is unset.
     */
    override fun handleChildrenData(childrenComments: List<ArticleComment>?) {
        childrenComments?.forEach {
            it.post = mPostDetail
        }
    }

    /**
     * The comment is sent to the post slug, or to an empty slug if mPostDetail is unset. parent_id
     * is only added when the id is positive, so 0 sends the form without it.
     */
    override fun getReplayCommentObservable(parentComemntId: Long, commentStr: String, imgKeyList: ArrayList<String>): Observable<ArticleComment> {
        return HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestSendPostComment(mPostDetail?.slug ?: "", hashMapOf<String, String>().apply {
                    put("content", commentStr)
                    if (parentComemntId > 0) {
                        put("parent_id", parentComemntId.toString())
                    }
                }, imgKeyList)
    }

    /**
     * The event carries a clone of model, and that clone is also what is returned. A null model
     * returns null before anything is posted. If cloning throws CloneNotSupportedException, no
     * event or tracking is sent and the original model is returned.
     */
    override fun notifyAdd(parentComment: ArticleComment?, model: ArticleComment?): ArticleComment? {
        return try {
            val clone = (model ?: return null).clone() as ArticleComment
            EventBus.getInstance().post(RxBusPostPostCommentEvent(clone, RxBusPostPostCommentEvent.ADD_EVENT))
            EventTracker.trackListEvent("comment_island_post", mutableListOf("origin", "island"), mutableListOf(mFromPage, clone.post?.group?.name ?: ""))
            clone
        } catch (e: CloneNotSupportedException) {
            e.printStackTrace()
            model
        }
    }

    /**
     * Both slugs are null when mPostDetail is unset; mCommentId is passed along, while parentId is
     * not used here.
     */
    override fun toCommentDialog(content: String, parentId: Long) {
        val slug = mPostDetail?.slug
        val groupSlug = mPostDetail?.group?.slug
        CommentDialogActivity.launchForGroup(this@PostCommentDetailActivity, content, slug, groupSlug, mCommentId)
    }

    /**
     * "like" or "dislike" is chosen from the flag. On error the base handling runs first, then the
     * listener gets false. On success the LOVE_EVENT is posted and the like status is updated
     * before the listener gets true.
     */
    override fun likeOrDisLikeComment(commentInfo: ArticleComment, like: Boolean, listener: ((success: Boolean) -> Unit)) {
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestLikeOrDislikeComment(commentInfo.id.toString(), if (like) "like" else "dislike")
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {

                        super.onError(errorCode, errorMsg, errorList)
                        listener.invoke(false)
                    }

                    override fun onSuccess(t: Any?) {

                        EventBus.getInstance().post(RxBusPostPostCommentEvent(commentInfo, RxBusPostPostCommentEvent.LOVE_EVENT))
                        updateCommentLikeStatus(like)
                        listener.invoke(true)
                    }

                })
    }


    /**
     * The same observer serves both delete endpoints. On success it drops the comment from the
     * list, posts DELETE_EVENT and tracks the delete. A null comment returns before any request is
     * made.
     */
    override fun deleteComment(comment: ArticleComment?) {
        val deleteComment = object : BaseResponseObserver<ResponseBean>() {

            override fun onSuccess(t: ResponseBean?) {
                comment?.let {
                    updateDeletedCommentList(it)
                    EventBus.getInstance().post(RxBusPostPostCommentEvent(it, RxBusPostPostCommentEvent.DELETE_EVENT))
                    EventTracker.trackListEvent("delete_comment_island_post", mutableListOf("origin"), mutableListOf(mFromPage))
                }
            }
        }
        comment ?: return

        // Own comments use the regular endpoint, anything else is deleted as the post's author
        if (comment.isOwnComment(UserManager.getInstance().currentUserId)) {
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .requestDeletePostComment(comment.id, comment.parentId)
                    .compose(HttpClientManager.wrapResponse())
                    .compose(bindUntilDestroy())
                    .subscribe(deleteComment)
        } else {
            HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                    .requestDeletePostCommentByAuthor(comment.id, comment.parentId)
                    .compose(HttpClientManager.wrapResponse())
                    .compose(bindUntilDestroy())
                    .subscribe(deleteComment)
        }

    }
}
