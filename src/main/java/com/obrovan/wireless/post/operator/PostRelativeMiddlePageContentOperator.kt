/*
 * Runs the related-posts list on a post transition page. It binds a RecyclerView to an adapter and
 * an info-flow wrapper, loads post detail and similar-post flows into them, and turns item clicks
 * into navigation, like, comment or share actions. When the add-comment screen returns, a comment
 * request is sent, and on success an add event goes out on the event bus; updateComment later
 * applies add and delete events to the matching list item. initOperator must run first: the other
 * paths check mAdapter or mInfoFlowWrapper and do nothing while those are null, and clear undoes
 * the event registration made there.
 */
package com.obrovan.wireless.post.operator

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ArticleComment
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.common.util.SafeToast
import com.obrovan.jshulib.flow.InfoFlowWrapper
import com.obrovan.jshulib.manager.ReaderCacheManager
import com.obrovan.jshulib.rxbus.events.RxBusPostPostCommentEvent
import com.obrovan.group.R
import com.obrovan.wireless.group.util.PostUtil
import com.obrovan.wireless.post.adapter.PostRelatedMiddlePageAdapter
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus

/**
 * Serves as both the page operator for a PostDetailResp and the adapter's click listener, so every
 * tagged view click in the list arrives in onItemClicked.
 */
class PostRelativeMiddlePageContentOperator(activity: BaseJianShuActivity?) :
    BaseOperator<PostDetailResp>(activity), BaseRecyclerViewAdapter.OnItemClickedListener {
    /**
     * Stays null if initOperator never ran or mActivity was null, which turns most public methods
     * into no-ops.
     */
    private var mAdapter: PostRelatedMiddlePageAdapter? = null
    private var mInfoFlowWrapper: InfoFlowWrapper? = null
    /**
     * Bound to the looper of the constructing thread; used only to delay hiding the keyboard by
     * 100 ms after a comment request finishes.
     */
    val mHandler = Handler()

    override fun initOperator(extras: Any?) {
        mActivity?.let { activity ->
            activity.findViewById<RecyclerView>(com.obrovan.group.R.id.post_related).apply {
                layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                mAdapter = PostRelatedMiddlePageAdapter(activity)
                // Paired with unregisterEvent in clear; calling initOperator twice registers a
                // second adapter without unregistering the first.
                mAdapter?.registerEvent()
                mAdapter?.apply {
                    setOnActionListener(this@PostRelativeMiddlePageContentOperator)
                    adapter = this
                }
                // The wrapper receives the RecyclerView itself (the apply receiver), not the
                // adapter.
                mInfoFlowWrapper = InfoFlowWrapper(mActivity, this)
            }
        }
    }

    override fun setBaseData(data: PostDetailResp?) {
        data?.let {
            mAdapter?.setPostData(data)
        }
    }

    /**
     * The order matters: the wrapper processes the raw flows first, then the adapter appends them,
     * and impressions are tracked only after the list holds the new rows.
     */
    fun setSimilarPostList(similarPosts: List<Flow>) {
        if (mAdapter == null) {
            return
        }
        if (similarPosts.isEmpty()) {
            return
        }
        mInfoFlowWrapper?.let { itWrapper ->
            itWrapper.handleInfoFlowData(similarPosts as MutableList<Flow>)
            mAdapter?.addSimilarPosts(similarPosts)
            itWrapper.trackImpsAfterRefresh()
        }
    }


    /**
     * A parentId of 0 (the default when absent) means a top-level comment, so parent_id is only
     * sent for positive ids.
     */
    fun handleAddCommentResult(data: Intent?) {
        data ?: return
        val content = data.getStringExtra("KEY_DATA") ?: ""
        val parentId = data.getLongExtra("KEY_ID", 0)
        val tokenList = data.getStringArrayListExtra("token_list") ?: arrayListOf()
        // The progress dialog shown here is dismissed in both onSuccess and onError.
        mActivity?.showLargeProgress()
        val apiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        apiService.requestSendPostComment(mData?.slug ?: "", HashMap<String, String>().apply {
            put("content", content)
            if (parentId > 0) {
                put("parent_id", parentId.toString())
            }
        }, tokenList)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ArticleComment>() {

                    override fun onSuccess(newComment: ArticleComment?) {
                        ReaderCacheManager.getInstance().onCommentSent()
                        // Attaching mData as the comment's post lets updateComment find the list
                        // item by comparing post slugs.
                        newComment?.post = mData
                        EventBus.getInstance().post(RxBusPostPostCommentEvent(newComment, RxBusPostPostCommentEvent.ADD_EVENT))
                        SafeToast.showResId(mActivity, R.string.send_note_success)

                        //埋点
                        EventTracker.trackListEvent("comment_island_post",//事件名
                            mutableListOf("origin", "island"),//事件列表名
                                mutableListOf("帖子过渡页", mData?.group?.name ?: ""))//事件具体参数
                        mActivity?.dismissLargeProgress()
                        mHandler.postDelayed({ DeviceUiUtils.hideKeyboard(mActivity) }, 100)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: (MutableList<Error>)?) {
                        super.onError(errorCode, errorMsg, errorList)
                        mHandler.postDelayed({ hideSoftInput() }, 100)
                        mActivity?.dismissLargeProgress()
                    }

                    private fun hideSoftInput() {
                        DeviceUiUtils.hideKeyboard(mActivity)
                    }
                })
    }

    fun updateLikeStatus(event: LikeStatusEvent?) {
        mAdapter?.updateLikeStatus(event)
    }

    override fun onItemClicked(view: View?, position: Int) {
        // Positions the adapter cannot resolve end the click; otherwise the action is chosen by
        // the clicked view's tag string, and unknown tags are ignored.
        val info = mAdapter?.getItem(position) ?: return
        val post = info.flowObject.post
        val tag = view?.tag
        when (tag) {
            "flow_top_root", "flow_post_root" -> {
                TrackingReporter.reportClick(info)
                // A missing post id is sent as an empty string; a missing user id below is sent as
                // 0.
                BusinessBus.post(mActivity, "group/startPostDetail/", post.id?.toString() ?: "", "帖子过渡页")
                EventTracker.trackListEvent("click_rec_post_from_transition_page", mutableListOf("island"), mutableListOf(post.group?.name ?: ""))
            }
            "flow_post_like" -> {
                view?.let {
                    // The like view must be a TextView, because likePost rewrites its text with
                    // the new count.
                    likePost(it as TextView, post, info.statisticsData)
                }
            }
            "flow_post_comment" -> {
                BusinessBus.post(mActivity, "group/startPostDetailForComment/", post.id?.toString() ?: "", "帖子过渡页")
                EventTracker.newAnalysisParams("click_island_post_comment_from_list").origin("帖子过渡页").send()
            }

            "flow_post_user_homepage" -> {
                BusinessBus.post(view?.context, "mainApps/toUserCenter", post.user?.id ?: 0, "帖子过渡页")
            }
            "flow_post_share" -> {
                sharePost(post, info.statisticsData)
            }
        }
    }

    private fun sharePost(data: PostDetailResp, trackingData: TrackingData?) {
        val fra = mActivity as? FragmentActivity
        // Changes fromPage on the list item's own post object before it is handed to the share
        // helper.
        data.fromPage = "帖子过渡页"
        PostUtil.callShare(fra, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 257 with RESULT_OK triggers a comment send; any other result is
        // ignored.
        when (requestCode) {
            // request code of the add-comment page
            257 -> if (resultCode == Activity.RESULT_OK) {
                handleAddCommentResult(data)
            }
        }
    }

    fun updateComment(event: RxBusPostPostCommentEvent?) {
        // inline comments are only kept in sync for the first item while it has fewer than three
        fun updateComments(position: Int, post: PostDetailResp, isAdd: Boolean, comment: ArticleComment? = null) {
            if (position == 0 && (post.comments_count ?: 0) < 3) {
                if (isAdd) {
                    // A post with no comment list gets a new one, so the first added comment still
                    // shows inline.
                    val comments = post.comments ?: ArrayList<ArticleComment>()
                    event?.updatedComment?.let { comments.add(0, it) }
                    post.comments = comments
                } else {
                    // Matches by id, so a null comment or an unknown id leaves the inline list
                    // unchanged.
                    post.comments?.find { comment != null && comment.id == it.id }?.let {
                        post.comments?.remove(it)
                    }
                }
            }
        }

        // Scans for the first item whose post slug equals the slug of the event comment's post.
        // Because of the return at the end of the loop, at most one item is updated per event.
        val allItems = mAdapter?.allItems ?: return
        allItems.forEachIndexed { index, item ->
            val info = item.flowObject
            val post = info.post
            if (post == null || event?.updatedComment?.post?.slug != post.slug) {
                return@forEachIndexed
            }
            when (event?.mEvent) {
                // comment added
                RxBusPostPostCommentEvent.ADD_EVENT -> {
                    // The inline check runs before the increment: with 2 comments, the new comment
                    // is inserted at index 0 and the count becomes 3.
                    updateComments(index, post, true, null)
                    post.comments_count = (post.comments_count ?: 0) + 1
                    mAdapter?.notifyItemChanged(index)
                }
                // comment deleted
                RxBusPostPostCommentEvent.DELETE_EVENT -> {
                    // The decrement runs before the inline check: deleting at 3 gives 2, which is
                    // below 3, so the comment is also removed from the inline list.
                    post.comments_count = (post.comments_count ?: 0) - 1
                    updateComments(index, post, false, event?.updatedComment)
                    mAdapter?.notifyItemChanged(index)
                }
            }
            // Exits updateComment entirely, not just this iteration, after the matching item is
            // handled.
            return
        }
    }

    private fun likePost(view: TextView, data: PostDetailResp, trackingData: TrackingData?) {
        // Returns without a request when the slug is null or empty.
        if (TextUtils.isEmpty(data.slug)) {
            return
        }

        // oldLike is captured before the request. The state flips only in onSuccess, so a failed
        // request leaves the post unchanged.
        val oldLike = data.is_liked ?: false
        // Disabling the view blocks repeat taps while a request is in flight; both callbacks
        // enable it again.
        view.isEnabled = false
        val type = if (oldLike) "dislike" else "like"
        val apiService = HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
        apiService.requestLikePost(data.slug!!, type)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: (List<Error>)?) {
                        super.onError(errorCode, errorMsg, errorList)
                        view.isEnabled = true
                    }

                    override fun onSuccess(o: Any?) {
                        view.isEnabled = true
                        data.is_liked = !oldLike
                        val isLiked = data.is_liked ?: false
                        if (isLiked) {
                            data.likes_count = (data.likes_count ?: 0) + 1
                        } else {
                            // For example, unliking at 1 gives 0, and the label then shows "赞"
                            // instead of a number. A null count becomes 0.
                            data.likes_count = data.likes_count?.let { it - 1 } ?: 0
                        }
                        view.text = if ((data.likes_count ?: 0) == 0) "赞" else data.likes_count.toString()
                        ViewUtils.setLikeIcon(mActivity, view, data.is_liked ?: false)
                        EventTracker.newAnalysisParams(if (oldLike) "unlike_island_post" else "like_island_post")
                                .putParam("position", "帖子列表页")
                                .origin("帖子过渡页")
                                .send()
                        // Only a new like is reported to the tracker; an unlike is not.
                        if (!oldLike) {
                            TrackingReporter.reportLike(trackingData)
                        }
                    }
                })
    }

    /**
     * Undoes the adapter event registration made in initOperator.
     */
    override fun clear() {
        mAdapter?.unregisterEvent()
    }
}
