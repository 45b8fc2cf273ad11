/*
 * Runs the comment section of a post detail screen. It sets up the detail RecyclerView with a
 * PostDetailCommentAdapter, loads comments from GroupApiService, and sends add, delete, like and
 * report requests. Loading starts in setBaseData, which fetches wonderful comments first; that
 * request's success or error then loads the first page of ordinary comments, and later pages come
 * from the adapter's flip-over listener. Add, delete and like results are posted on the EventBus,
 * and the subscription made in initOperator applies them to the adapter and the bottom bar, so
 * clear must release it. Sibling operators are reached by name through mManager's operator map.
 */
package com.obrovan.wireless.post.operator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.user.UserSessionManager
import com.obrovan.group.R
import com.obrovan.jshulib.manager.ReaderCacheManager
import com.obrovan.jshulib.rxbus.events.RxBusPostPostCommentEvent
import com.obrovan.jshulib.widget.PersonalizedToastFactory
import com.obrovan.jshulib.widget.comment.CommentItemLayout
import com.obrovan.wireless.group.report.GroupHandlingReportManager
import com.obrovan.wireless.post.activity.PostCommentDetailActivity
import com.obrovan.wireless.post.activity.PostDetailActivity
import com.obrovan.wireless.post.activity.PostWonderfulCommentListActivity
import com.obrovan.wireless.post.adapter.PostDetailCommentAdapter
import com.obrovan.wireless.post.widget.GroupTitleInfoScrollController
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import io.reactivex.disposables.Disposable
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.LogUtil

class PostDetailContentOperator(activity: BaseJianShuActivity?) : BaseOperator<PostDetailResp>(activity) {
    /**
     * Always 0; it is sent as max_score in the wonderful-comment request.
     */
    private val mMaxScore: Int by lazy { 0 }
    /**
     * Tracks which way the next scrollToComment call goes. It starts true, so the first call
     * scrolls down to the comments and a later call returns to the top.
     */
    private var isAtTop = true

    /**
     * Set once by checkReadState when the group info view comes into view above the bottom bar;
     * nothing here resets it.
     */
    var isReadComplete = false
    /**
     * Used for the delayed keyboard hide and the delayed scroll to comments.
     */
    private val mHandler = Handler()

    private var mAdapter: PostDetailCommentAdapter? = null
    private val mScrollHeightController: GroupTitleInfoScrollController by lazy { GroupTitleInfoScrollController() }
    private val mReportDialogManager: GroupHandlingReportManager by lazy { GroupHandlingReportManager() }
    /**
     * Pixel height of the bottom action bar, taken off the list's visible bottom in
     * checkReadState.
     */
    private val bottomActionViewHeight: Int

    private var mLayoutManager: LinearLayoutManager? = null
    private var mPostCommentEvent: Disposable? = null
    private var mRecycleView: RecyclerView? = null

    /**
     * Next page to ask for. It starts at 1 and grows after each successful load, but only the
     * likes_count order sends it to the server; the time orders page by created_time_id cursors
     * instead.
     */
    private var mCurrentRequestPage = INITIAL_PAGE_COUNT
    private var mShowAuthorOnly = false
    private var mSortedKey = SORTED_ORDER_DESC
    /**
     * Shared by requestPostComment and requestPostWonderFulComment, so only one list request runs
     * at a time.
     */
    private var isRequesting = false

    init {
        // Without an activity the height is 0, so the read check uses the list's full visible
        // bottom.
        bottomActionViewHeight = activity?.resources?.getDimensionPixelSize(R.dimen.spacing_49dp) ?: 0
    }

    /**
     * Skips upward scrolls and stops checking once complete. Example: visible bottom 1800 and bar
     * height 147 mark the post as read once the info view's top is at 1653 or above. If there is
     * no info view, its rect stays all zeros, so the check passes once the visible bottom reaches
     * the bar height.
     */
    private fun checkReadState(dy: Int) {
        if (dy < 0 || isReadComplete) return
        val screenRect = Rect()
        mRecycleView?.getGlobalVisibleRect(screenRect)
        val hindingViewRect = Rect()
        mAdapter?.mGroupInfoView?.getGlobalVisibleRect(hindingViewRect)
        if (screenRect.bottom - bottomActionViewHeight >= hindingViewRect.top) {
            isReadComplete = true
        }
        LogUtil.logInfo("checkReadState", "dy:$dy" + " isReadComplete:$isReadComplete")
    }

    private fun resetPage() {
        mCurrentRequestPage = INITIAL_PAGE_COUNT
    }

    /**
     * Releases the subscription made in initOperator and the adapter's own event registrations.
     */
    override fun clear() {
        EventBus.getInstance().unsubscribe(mPostCommentEvent)
        mAdapter?.unregisterEvent()
    }

    /**
     * Own comments use the normal delete endpoint and others use the author-delete endpoint.
     * Success posts DELETE_EVENT, and the subscriber turns that into removal from the adapter and
     * a lower bottom count. The progress shown first is dismissed in both callbacks.
     */
    fun deleteComment(comment: ArticleComment?) {
        if (comment == null) {
            return
        }
        mActivity?.showLargeProgress()
        val observable = if (comment.isOwnComment(UserSessionManager.getInstance().getCurrentUserId())) {
            HttpClientManager.getDefaultRetrofit()
                    .create(GroupApiService::class.java)
                    .requestPostDeleteComment(comment.id.toString())
        } else {
            HttpClientManager.getDefaultRetrofit()
                    .create(GroupApiService::class.java)
                    .requesPostDeleteCommentByAuthor(comment.id.toString())
        }.compose(HttpClientManager.wrapResponse())
        observable.subscribe(object : BaseResponseObserver<ResponseBean>() {
            override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                super.onError(errorCode, errorMsg, errorList)
                mActivity?.dismissLargeProgress()
            }

            override fun onSuccess(t: ResponseBean?) {
                EventTracker.trackListEvent("delete_comment_island_post", mutableListOf("origin"), mutableListOf(mData?.fromPage))
                EventBus.getInstance().post(RxBusPostPostCommentEvent(comment, RxBusPostPostCommentEvent.DELETE_EVENT))
                mActivity?.dismissLargeProgress()
                SafeToast.showShort(mActivity, mActivity?.getString(R.string.delete_success))
            }
        })
    }

    /**
     * Reached from onActivityResult with request code 257. It sends the comment the intent
     * describes, then hides the keyboard 100 ms later, on success or failure alike.
     */
    fun handleAddCommentResult(data: Intent?) {
        fun hideSoftInput() {
            mHandler.postDelayed({ DeviceUiUtils.hideKeyboard(mActivity) }, 100)
        }

        fun sendComment(intent: Intent?, callBack: SingleCallback<Boolean>) {
            // A missing intent returns before any progress is shown, and the callback never runs,
            // so the keyboard is not hidden.
            if (intent == null) {
                return
            }
            // Missing extras become an empty body, parent id 0 (a top-level comment) and an empty
            // mention list.
            val body = intent.getStringExtra("KEY_DATA") ?: ""
            val parentCommentId = intent.getLongExtra("KEY_ID", 0)
            val users = intent.getStringArrayListExtra("token_list") ?: arrayListOf()
            mActivity?.showLargeProgress()

            HttpClientManager.getDefaultRetrofit()
                    .create(GroupApiService::class.java)
                    .requestSendPostComment(mData?.slug ?: "",
                            HashMap<String, String>().apply {
                                put("content", body)
                                // parent_id is added only for replies, which have a positive id.
                                if (parentCommentId > 0) put("parent_id", parentCommentId.toString())
                            },
                            users)
                    .compose(HttpClientManager.wrapResponse()).subscribe(object : BaseResponseObserver<ArticleComment>() {
                override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                    super.onError(errorCode, errorMsg, errorList)
                    callBack.onCallback(false)
                    mActivity?.dismissLargeProgress()
                }

                override fun onSuccess(newComment: ArticleComment?) {
                    ReaderCacheManager.getInstance().clear()
                    // The new comment is linked to the current post before it is broadcast to
                    // listeners.
                    newComment?.apply { post = mData }
                    // The list and comment count update through the event subscriber, not here.
                    EventBus.getInstance().post(RxBusPostPostCommentEvent(newComment, RxBusPostPostCommentEvent.ADD_EVENT))
                    PersonalizedToastFactory.showCommentToast()
                    EventTracker.trackListEvent("comment_island_post", mutableListOf("origin", "island"), mutableListOf(mData?.fromPage, mData?.group?.name ?: ""))
                    mActivity?.dismissLargeProgress()
                    callBack.onCallback(true)
                }
            })
        }

        sendComment(data, object : SingleCallback<Boolean> {
            override fun onCallback(result: Boolean) {
                hideSoftInput()
            }
        })
    }

    /**
     * Does view setup only when mActivity exists. It builds the layout manager and adapter, routes
     * adapter callbacks to this operator and its siblings, and adds the scroll listener. The
     * comment event subscription is made either way.
     */
    override fun initOperator(any: Any?) {
        mActivity?.also { activity ->
            mLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            (activity.findViewById(R.id.detail_recycle) as RecyclerView).apply {
                layoutManager = mLayoutManager
                adapter = PostDetailCommentAdapter(activity).apply {
                    registerFollowEvent()
                    setPostData(mData)
                    // A refresh reloads page 1 with cursor 0.
                    mNeedRefreshCommentListener = {
                        requestPostComment(mPostData?.slug ?: "0", INITIAL_PAGE_COUNT, 0)
                    }
                    mPostFollowBtnListener = {
                        (mManager?.mOperatorMap?.get("PostDetailTitleOperator") as? PostDetailTitleBarOperator)?.requestFollowAuthor()
                    }
                    // The author-only flag is stored first, because requestPostComment reads it to
                    // add the commenter_id filter.
                    onAdapterShowAuthorStatusChangedListener = { showAuthorShow ->
                        mShowAuthorOnly = showAuthorShow
                        requestPostComment(mPostData?.slug ?: "0", INITIAL_PAGE_COUNT, 0)
                    }
                    // Runs only when the order actually changes. The new key must be stored before
                    // the reload because the request's parameters depend on it. The reload is
                    // posted through a fresh Handler instead of being run inside the adapter
                    // callback.
                    onAdapterCommentOrderChangedListener = { orderKey, position ->
                        if (mSortedKey != orderKey) {
                            resetPage()
                            mSortedKey = orderKey
                            Handler().post {
                                requestPostComment(mPostData?.slug ?: "0", INITIAL_PAGE_COUNT, 0)
                            }
                        }
                    }
                    mEmptyCommentClickListener = {
                        (mManager?.mOperatorMap?.get("PostDetailBottomActionOperator") as? PostDetailBottomActionOperator)?.toComment()
                    }
                    mWonderfulFooterCommentClickListener = {
                        PostWonderfulCommentListActivity.startFromPost(context, mPostData, "小岛详情页")
                        EventTracker.trackEventAndLog(context, "click_more_top_comment")
                    }
                    // Routes each comment item action to a method here or to a sibling operator.
                    mCommentListener = (object : CommentItemLayout.OnCommentListener {
                        override fun promptLikeOrUnlikeComment(comment: ArticleComment?, isLiked: Boolean, listener: (result: Boolean) -> Unit) {
                            likeOrUnlikeComement(comment, isLiked, listener)
                        }

                        override fun promptDeleteComment(comment: ArticleComment?) {
                            deleteComment(comment)
                        }

                        override fun promptReportComment(comment: ArticleComment?) {
                            reportComment(comment)
                        }

                        // A reply opens the bottom bar's composer with the parent id. The text
                        // comes back through onActivityResult.
                        override fun promptPostComment(userName: String, parentId: Long) {
                            (mManager?.mOperatorMap?.get("PostDetailBottomActionOperator") as? PostDetailBottomActionOperator)?.toComment(parentId)
                        }

                        override fun promptToCommentDetail(comment: ArticleComment?) {
                            toCommentDetial(comment)
                        }

                        override fun promptSilenceUser(comment: ArticleComment?) {
                            (mManager?.mOperatorMap?.get("PostDetailTitleOperator") as? PostDetailTitleBarOperator)?.shutAuthorUp(true, comment?.user?.id)
                        }
                    })
                }.also {
                    mAdapter = it
                }

                // On every scroll, the controller measures the distance and switches the toolbar's
                // author info, then the read state is checked.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        mScrollHeightController.calculateScrollDistance(recyclerView) {
                            (mManager?.mOperatorMap?.get("PostDetailTitleOperator") as? PostDetailTitleBarOperator)?.switchToolbarAuthorInfo(it)
                        }
                        super.onScrolled(recyclerView, dx, dy)
                        checkReadState(dy)
                    }
                })
                mRecycleView = this
            }
        }


        // Events are ignored until the adapter exists. Add and delete update both the adapter and
        // the bottom count; a like updates only the adapter.
        mPostCommentEvent = EventBus.getInstance().subscribeByType(RxBusPostPostCommentEvent::class.java, object : SafeConsumer<RxBusPostPostCommentEvent>() {
            override fun consume(event: RxBusPostPostCommentEvent?) {
                event?.takeIf { mAdapter != null }?.also { rxEvent ->
                    // 1 新增评论，2 删除评论，3 更新评论
                    when (rxEvent.mEvent) {
                        RxBusPostPostCommentEvent.ADD_EVENT -> {
                            mAdapter?.updateComment(rxEvent.updatedComment, "addcomment")
                            updateBottomCommentCount("addcomment")
                            // Missing ids are reported as -1.
                            TrackingReporter.reportComment(mData?.id ?: -1, rxEvent.updatedComment?.id
                                    ?: -1, TrackingReporter.POST_TYPE)
                        }
                        RxBusPostPostCommentEvent.DELETE_EVENT -> {
                            mAdapter?.updateComment(rxEvent.updatedComment, "deletecomment")
                            updateBottomCommentCount("deletecomment")
                        }
                        RxBusPostPostCommentEvent.LOVE_EVENT -> mAdapter?.updateComment(rxEvent.updatedComment, "updatecomment")
                    }
                }
            }
        })
    }

    /**
     * Sends "like" or "dislike" with the comment id (0 if null). listener(true) runs right after
     * subscribing, without waiting for the server, and the adapter is updated only through
     * LOVE_EVENT on success. onError is not overridden here.
     */
    fun likeOrUnlikeComement(commentInfo: ArticleComment?, isLiked: Boolean, listener: (result: Boolean) -> Unit) {
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestLikeOrDislikeComment((commentInfo?.id ?: 0).toString(), if (isLiked) "like" else "dislike")
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object :
                        BaseResponseObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        EventBus.getInstance().post(RxBusPostPostCommentEvent(commentInfo, RxBusPostPostCommentEvent.LOVE_EVENT))
                    }
                })
        listener(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 257 is the request code whose result carries a new comment's text and parent id.
        if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
            handleAddCommentResult(data)
        }
    }

    /**
     * 举报评论
     */
    fun reportComment(commentInfo: ArticleComment?) {

        //提交对该评论的举报
        fun reportThisComment(actionOption: String, content: String) {
            // Posts the chosen action option and the typed text. The request is tied to the
            // activity's lifetime through bindUntilDestroy.
            val observable = HttpClientManager.getDefaultRetrofit()
                    .create(GroupApiService::class.java)
                    .postPostAbuseReports(commentInfo?.id.toString(), HashMap<String, String>().apply {
                        put("action_option", actionOption)
                        put("content", content)
                    })
                    .compose(HttpClientManager.wrapResponse())
            observable.compose(mActivity?.bindUntilDestroy())
                    .subscribe(object : BaseResponseObserver<ResponseBean>() {
                        override fun onSuccess(t: ResponseBean?) {
                            SafeToast.showShort(mActivity, "举报成功")
                            EventTracker.trackListEvent("report_post_comment", mutableListOf("origin"), mutableListOf(mData?.fromPage))
                        }
                    })
        }
        // Forwards the selected report model's key, or an empty string if none is selected,
        // together with the typed text.
        mReportDialogManager.showReportActionDialog(mActivity as Context, 16, "举报评论") { dialog, inputContent, reportModel ->
            reportThisComment(reportModel?.key ?: "", inputContent)
        }
    }

    /**
     * Time orders page by cursor. DESC sends since_id 0 and max_id lastCreateTimeId-1, and ASC
     * sends since_id lastCreateTimeId+1 and max_id 0. Example: a last loaded created_time_id of
     * 5000 gives max_id 4999 in DESC and since_id 5001 in ASC. The first page passes 0, giving
     * max_id -1 or since_id 1. likes_count sends only the page number.
     */
    fun requestPostComment(slug: String, page: Int, lastCreateTimeId: Long) {
        // Scrolls only when the post has comments (a null count counts as 0) and the activity
        // asked to jump to them. The flag is then cleared so the jump happens once.
        fun needScrollToComment() {
            if (mData?.comments_count ?: 0 > 0) {
                if ((mActivity as PostDetailActivity).mDirectToComment) {
                    scrollToComment()
                    (mActivity as PostDetailActivity).mDirectToComment = false
                }
            }
        }

        // Its created_time_id is the cursor for the next page. With an empty list it returns null
        // and the cursor becomes 0.
        fun findLastParentComment(): ArticleComment? {
            if (mAdapter?.isCommentListEmpty() == true) return null
            val adapter = mAdapter
            return if (adapter != null && adapter.mNormalCommentList.isNotEmpty()) {
                adapter.mNormalCommentList[adapter.mNormalCommentList.size - 1]
            } else null
        }

        fun sinceId(): String {
            return when (mSortedKey) {
                SORTED_ORDER_ASC -> (lastCreateTimeId + 1).toString()
                else -> "0"
            }
        }

        fun maxId(): String {
            return when (mSortedKey) {
                SORTED_ORDER_ASC -> "0"
                SORTED_ORDER_DESC -> (lastCreateTimeId - 1).toString()
                SORTED_ORDER_LIKES_COUNT -> "0"
                else -> (lastCreateTimeId - 1).toString()
            }
        }

        // A call made while another list request runs is dropped, not queued.
        if (isRequesting) return
        isRequesting = true
        // A first-page load clears the shown comments before the request is sent.
        if (page == INITIAL_PAGE_COUNT) mAdapter?.removeComments()
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestPostComment(slug,
                        HashMap<String, String>().apply {
                            put("count", SHOW_COMMENT_COUNT.toString())
                            put("with_children_count", COMMENT_CHILD_COUNT.toString())
                            put("order", mSortedKey)
                            // Filters to the post author's id, converted to Int, or 0 if it is
                            // missing.
                            if (mShowAuthorOnly) put("commenter_id", (mData?.user?.id?.toInt()
                                    ?: 0).toString())
                            // Any other order key sends neither a cursor nor a page.
                            when (mSortedKey) {
                                SORTED_ORDER_ASC -> {
                                    put("since_id", sinceId())
                                    put("max_id", maxId())
                                }
                                SORTED_ORDER_DESC -> {
                                    put("since_id", sinceId())
                                    put("max_id", maxId())
                                }
                                SORTED_ORDER_LIKES_COUNT -> put("page", page.toString())
                            }

                        }).compose(HttpClientManager.wrapResponse())
                .subscribe(object :
                        BaseResponseObserver<List<ArticleComment>>() {
                    // Only the flag is cleared. The page counter is unchanged, so the next
                    // flip-over asks for the same page again.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        isRequesting = false
                    }

                    override fun onSuccess(commentList: List<ArticleComment>?) {

                        // After resetPage and the increment below, the next page is 2. A non-null
                        // empty list shows the empty state; a null list goes to setComments.
                        if (page == INITIAL_PAGE_COUNT) {
                            resetPage()
                            if (commentList != null && commentList.isEmpty()) {
                                mAdapter?.showEmptyComment()
                            } else {
                                mAdapter?.setComments(commentList?.toCollection(ArrayList<ArticleComment>()))
                            }
                            // The 300 ms delay leaves time for the list to lay out before
                            // scrolling to the comments.
                            if (!ActivityUtils.isActivityDestroyed(mActivity)) {
                                mHandler.postDelayed({
                                    needScrollToComment()
                                }, 300L)
                            }
                            // The listener is installed again on every first-page load. It asks
                            // for the current page, using the last normal comment's
                            // created_time_id as the cursor.
                            mAdapter?.setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                                override fun onFlipOver(position: Int) {
                                    requestPostComment(mData?.slug
                                            ?: "0", mCurrentRequestPage, findLastParentComment()?.created_time_id
                                            ?: 0)
                                }
                            })
                        } else {
                            mAdapter?.addComments(commentList?.toCollection(ArrayList<ArticleComment>()))
                        }
                        mCurrentRequestPage++
                        isRequesting = false
                    }
                })
    }

    /**
     * The flag is cleared before the chained first-page request in both callbacks; otherwise that
     * request would hit the guard and be dropped. Ordinary comments therefore load even if this
     * request fails.
     */
    fun requestPostWonderFulComment(slug: String) {
        if (isRequesting) return
        isRequesting = true
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .requestPostWonderFulComment(slug,
                        HashMap<String, Int>().apply {
                            put("count", MAX_SHOW_WONDERFUL_COUNT)
                            put("max_score", mMaxScore)
                            put("with_children_count", COMMENT_CHILD_COUNT)
                        }).compose(HttpClientManager.wrapResponse())
                .subscribe(object :
                        BaseResponseObserver<List<ArticleComment>>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        isRequesting = false
                        requestPostComment(slug, INITIAL_PAGE_COUNT, 0)
                    }

                    override fun onSuccess(wonderfulComments: List<ArticleComment>?) {
                        mAdapter?.setWonderfulComments(wonderfulComments?.toCollection(ArrayList<ArticleComment>()))
                        isRequesting = false
                        requestPostComment(slug, INITIAL_PAGE_COUNT, 0)
                    }
                })
    }

    /**
     * Toggles between the comments and the top. When isAtTop is true and item 0 is visible, the
     * list scrolls by item 0's bottom, and isAtTop becomes false. Example: a bottom of 1200 px
     * scrolls 1200 px down. Every other case scrolls to position 0, and isAtTop becomes true.
     */
    fun scrollToComment() {
        mRecycleView?.apply {
            var haveScrolled = true
            if (isAtTop) {
                if ((layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0) {
                    val firstVisibleView = (layoutManager as LinearLayoutManager).findViewByPosition(0)
                    firstVisibleView?.apply { smoothScrollBy(0, bottom) }
                    haveScrolled = false
                } else {
                    smoothScrollToPosition(0)
                }
            } else {
                smoothScrollToPosition(0)
            }
            isAtTop = haveScrolled
        }
    }

    /**
     * Opens the comment detail screen for a result; a null comment passes id 0.
     */
    fun toCommentDetial(commentInfo: ArticleComment?) {
        PostCommentDetailActivity.startForResult(mActivity as Activity, commentInfo?.id
                ?: 0, mData?.fromPage)
    }

    /**
     * Passes "addcomment" or "deletecomment" on to the bottom action operator.
     */
    fun updateBottomCommentCount(action: String) {
        (mManager?.mOperatorMap?.get("PostDetailBottomActionOperator") as? PostDetailBottomActionOperator)?.updateCommentCount(action)
    }

    fun updatePostDetailInfo() {
        mAdapter?.updatePostData(mData)
    }

    /**
     * Null data is ignored. Otherwise the adapter gets the post and the load chain starts, with an
     * empty slug if it is missing.
     */
    override fun setBaseData(data: PostDetailResp?) {
        data?.apply {
            mAdapter?.setPostData(this)
            requestPostWonderFulComment(slug ?: "")
        }
    }

    companion object {
        /**
         * Ordinary comments per request.
         */
        const val SHOW_COMMENT_COUNT = 10
        const val INITIAL_PAGE_COUNT = 1
        /**
         * Child comments asked for with each comment.
         */
        const val COMMENT_CHILD_COUNT = 100
        /**
         * Wonderful comments asked for before the ordinary list.
         */
        const val MAX_SHOW_WONDERFUL_COUNT = 3
        const val SORTED_ORDER_LIKES_COUNT = "likes_count"
        const val SORTED_ORDER_ASC = "asc"
        const val SORTED_ORDER_DESC = "desc"
    }
}
