/*
 * Shows a list of group posts in a swipe-to-refresh RecyclerView and hands all loading and paging
 * to a PostListContract presenter. The presenter calls back into showPostList or
 * showLoadErrorView, and the fragment fills or extends the adapter. Item taps are routed by the
 * tapped view's tag to share, like, comment, profile or detail actions. RxBus events registered in
 * registerRxBusEvents keep the shown items in step with likes, comments, edits and removals made
 * elsewhere. from, isShowTopic and presenter must be assigned before initView runs, because it
 * reads all three.
 */
package com.obrovan.wireless.post.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.rxjava.events.DataRefreshEvent
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.common.rxjava.events.PostDismissEvent
import com.sybevik.jianshu.common.rxjava.events.PostRefreshEvent
import com.sybevik.jianshu.common.rxjava.events.PostUpdateEvent
import com.sybevik.jianshu.common.rxjava.events.ReloadDataEvent
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.obrovan.group.R
import com.obrovan.jshulib.flow.InfoFlowWrapper
import com.obrovan.jshulib.rxbus.events.RxBusPostPostCommentEvent
import com.obrovan.share.SharePostImp
import com.obrovan.wireless.post.adapter.GroupPostListAdapter
import com.obrovan.wireless.post.contract.PostListContract
import com.obrovan.wireless.post.contract.PostListPresenter
import com.obrovan.wireless.topic.contract.StartNewPostView
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.TrackingReporter
import haruki.jianshu.com.jsshare.share.ShareController
import haruki.jianshu.com.jsshare.share.ShareDialog
import haruki.jianshu.com.jsshare.share.ShareItemFactory
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.SafeConsumer

class GroupPostListFragment : LazyLoadFragment(), PostListContract.View,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        AutoFlipOverRecyclerViewAdapter.ReloadListener, BaseRecyclerViewAdapter.OnItemClickedListener {

    private var startNewPostView: StartNewPostView? = null

    /**
     * Lateinit, so adapter and every method that touches it must not run before initView assigns
     * it.
     */
    private lateinit var mAdapter: GroupPostListAdapter
    private lateinit var refreshLayout: JSSwipeRefreshLayout
    private lateinit var rvPostList: RecyclerView
    private lateinit var mInfoFlowWrapper: InfoFlowWrapper
    var from: String? = null
    var isShowTopic = true
    var presenter: PostListContract.Presenter? = null
    /**
     * Order of the branches matters: any from containing "group_topic" also contains "group", so
     * the topic check must come first; e.g. "group_topic_list" gives the first label and
     * "group_home" the second.
     */
    private val fromPage: String
        get() {
            return when {
                from?.contains("group_topic") == true -> "话题主页"
                from?.contains("group") == true -> "小岛主页"
                else -> "其他"
            }
        }

    override val adapter: GroupPostListAdapter get() = mAdapter

    override fun getLayoutId() = R.layout.fragment_post_list

    override fun getReplaceableViewId(): Int = R.id.refresh_layout

    override fun initView(rootView: View?) {
        super.initView(rootView)
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build() as JSSwipeRefreshLayout
        rvPostList = mViewBuilder
                .setId(R.id.rv_post_list)
                .bgWhiteBlack()
                .build() as RecyclerView

        refreshLayout.setOnRefreshListener {
            presenter?.refresh()
        }
        mAdapter = GroupPostListAdapter()
        // Turns off impression tracking in the adapter; showPostList reports impressions through
        // mInfoFlowWrapper.trackImpsAfterRefresh after each load.
        mAdapter.trackImpEnable = false
        mAdapter.setEnableEmptyView(true)
        mAdapter.setTopicVisible(isShowTopic)
        mAdapter.setOnFlipOverListener(this)
        mAdapter.setOnReloadListener(this)
        mAdapter.setOnActionListener(this)
        rvPostList.layoutManager = LinearLayoutManager(context)
        rvPostList.adapter = mAdapter
        // The presenter gets the source and this view here, so it can report back to showPostList
        // or showLoadErrorView.
        presenter?.setFrom(from)
        presenter?.setView(this)
        mInfoFlowWrapper = InfoFlowWrapper(this, rvPostList)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The activity must implement StartNewPostView or be null, or this cast throws. When it is
        // null, no scroll listener is added.
        startNewPostView = activity as StartNewPostView?
        startNewPostView?.apply {
            rvPostList.addOnScrollListener(NewPostScrollListener(this))
        }
    }

    /**
     * nextPage is ignored; the presenter tracks its own paging, so a page flip and a retry both
     * just ask it for more.
     */
    override fun onFlipOver(nextPage: Int) {
        presenter?.loadMore()
    }

    /**
     * Dispatches on the tag string of the tapped child view. Unmatched tags do nothing, and a
     * position with no item returns early.
     */
    override fun onItemClicked(itemView: View?, position: Int) {
        val flow = mAdapter.getItem(position) ?: return
        val post = flow.flowObject.post
        when (itemView?.tag) {
            "flow_post_share" -> sharePost(post, flow.statisticsData)
            "flow_post_like" -> likePost(itemView as TextView, post, flow.statisticsData)
            "flow_post_comment" -> {
                // A missing post id is sent as an empty string rather than aborting the
                // navigation.
                BusinessBus.post(context, "group/startPostDetailForComment/", post?.id?.toString() ?: "", fromPage)
                EventTracker.newAnalysisParams("click_island_post_comment_from_list")
                        .origin(fromPage)
                        .send()
            }
            "flow_post_user_homepage" -> {
                BusinessBus.post(itemView?.context, "mainApps/toUserCenter", post?.user?.id ?: 0, fromPage)
            }
            "flow_post_root", "flow_top_root" -> {
                BusinessBus.post(context, "group/startPostDetail/", post?.id?.toString() ?: "", fromPage)
                TrackingReporter.reportClick(flow)
            }
        }
    }

    override fun onReload(nextPage: Int) {
        presenter?.loadMore()
    }

    private fun handleTopPost(flows: List<Flow>) {
        // 只有最新列表下需要处理置顶
        if (isLatestTab() && flows.isNotEmpty() && isShowTopic) {
            val firstFlow = flows[0]
            if (firstFlow.flowObject?.post?.is_top == true) {
                // Changes the type of the first flow in place before it reaches the adapter.
                flows[0].flowObject?.type = 1000
            }
        }
    }

    override fun onStartLoadData() {
        super.onStartLoadData()
        presenter?.refresh()
        // Setting isRefreshing is deferred to the view's message queue instead of being applied at
        // once.
        refreshLayout.post {
            refreshLayout.isRefreshing = true
        }
    }

    /**
     * Refreshes only if a first load has already happened, so events arriving before the lazy load
     * cannot trigger an early fetch.
     */
    fun refreshData() {
        if (hasLoadData()) {
            onStartLoadData()
        }
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        // isLatestTab reads the presenter's orderBy, so the presenter must be set up before
        // registration for this subscription to exist.
        if (isLatestTab()) {
            registerRxBusEvent(PostRefreshEvent::class.java, object : SafeConsumer<PostRefreshEvent>() {
                override fun consume(event: PostRefreshEvent?) {
                    // Unlike DataRefreshEvent and ReloadDataEvent, this refreshes at once, with no
                    // hasLoadData check.
                    presenter?.refresh()
                }
            })
        }
        registerRxBusEvent(DataRefreshEvent::class.java, object : SafeConsumer<DataRefreshEvent>() {
            override fun consume(event: DataRefreshEvent?) {
                refreshData()
            }
        })
        registerRxBusEvent(LikeStatusEvent::class.java, object : SafeConsumer<LikeStatusEvent>() {
            override fun consume(event: LikeStatusEvent?) {
                mAdapter.updateLikeStatus(event)
            }
        })
        registerRxBusEvent(RxBusPostPostCommentEvent::class.java, object : SafeConsumer<RxBusPostPostCommentEvent>() {
            override fun consume(event: RxBusPostPostCommentEvent?) {
                // Matches by slug and stops at the first match, so at most one item changes. Event
                // types other than add and delete also stop the loop without changing anything.
                for ((index, flow) in mAdapter.allItems.withIndex()) {
                    val post = flow?.flowObject?.post
                    if (event?.updatedComment?.post?.slug == post?.slug) {
                        when (event?.mEvent) {
                            RxBusPostPostCommentEvent.ADD_EVENT -> {
                                post?.apply {
                                    // A null count is treated as 0, so a first comment gives 1.
                                    post.comments_count = (comments_count ?: 0) + 1
                                }
                                mAdapter.notifyItemChanged(index)
                            }
                            RxBusPostPostCommentEvent.DELETE_EVENT -> {
                                post?.apply {
                                    post.comments_count = (comments_count ?: 0) - 1
                                }
                                mAdapter.notifyItemChanged(index)
                            }
                        }
                        break
                    }
                }
            }
        })

        registerRxBusEvent(ReloadDataEvent::class.java, object : SafeConsumer<ReloadDataEvent>() {
            override fun consume(event: ReloadDataEvent) {
                // 重新请求接口数据
                refreshData()
            }
        })

        registerRxBusEvent(PostDismissEvent::class.java, object : SafeConsumer<PostDismissEvent>() {
            override fun consume(event: PostDismissEvent) {
                // 删除该帖
                dismissPost(event.post)
            }
        })

        registerRxBusEvent(PostUpdateEvent::class.java, object : SafeConsumer<PostUpdateEvent>() {
            override fun consume(event: PostUpdateEvent) {
                updatePost(event.post)
            }
        })
    }

    override fun showLoadErrorView() {
        // Only stops the refresh spinner; items already shown are kept.
        refreshLayout.isRefreshing = false
    }

    override fun showPostList(isRefresh: Boolean, flows: List<Flow>?) {
        // The spinner is stopped before the null check, so a null result still ends the refresh
        // state.
        refreshLayout.isRefreshing = false
        flows ?: return
        // The cast needs the presenter to pass a mutable list; the wrapper handles the data before
        // the adapter sees it.
        mInfoFlowWrapper.handleInfoFlowData(flows as MutableList<Flow>)
        if (isRefresh) {
            // Pins are applied only on refresh, because an appended page never starts the list.
            handleTopPost(flows)
            mAdapter.setItems(flows)
        } else {
            mAdapter.addItems(flows)
        }
        mInfoFlowWrapper.trackImpsAfterRefresh()
    }

    /**
     * False whenever the presenter is absent or is not a PostListPresenter.
     */
    private fun isLatestTab() = (presenter as? PostListPresenter)?.let {
        it.orderBy == "latest"
    } ?: false

    private fun likePost(tvLike: TextView, post: PostDetailResp, trackingData: TrackingData?) {
        // Without a slug there is nothing to send, so the tap is ignored.
        if (TextUtils.isEmpty(post.slug)) return
        // A null is_liked counts as not liked, so the request becomes "like".
        val isLiked = post.is_liked ?: false
        var type = "dislike"
        if (!isLiked) {
            type = "like"
        }
        // The button stays disabled until the request either succeeds or fails, which blocks
        // repeat taps while it is pending.
        tvLike.isEnabled = false
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestLikePost(post.slug!!, type)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        tvLike.isEnabled = true
                        // Flips the local state only after the server accepts it. With likes_count
                        // 4 and not liked, the count becomes 5 and the text shows "5".
                        post.is_liked = !isLiked
                        updateLikeCount(post.is_liked!!, post)

                        // A zero count shows a fixed text label instead of the number.
                        tvLike.text = (post.likes_count ?: 0).let { if (it == 0) "赞" else "$it" }
                        ViewUtils.setLikeIcon(activity, tvLike, post.is_liked!!)
                        // The event name comes from the state before the tap, so a "like" request
                        // logs the like event.
                        EventTracker.newAnalysisParams(if (isLiked) "unlike_island_post" else "like_island_post")
                                .putParam("position", "帖子列表页")
                                .origin(fromPage)
                                .send()

                        // Only new likes are reported; unlikes only produce the analysis event
                        // above.
                        if (!isLiked) {
                            // 赞的话上报
                            TrackingReporter.reportLike(trackingData)
                        }

                    }

                    // The superclass handles the error itself; afterwards the button is re-enabled
                    // and the post's state is left unchanged.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        tvLike.isEnabled = true
                    }
                })
    }

    private fun sharePost(post: PostDetailResp, trackingData: TrackingData?) {
        // SharePostImp receives the post and the page label; SharePostCallback receives the
        // tracking data.
        val controller = ShareController(activity, SharePostImp(post, fromPage))
        ShareDialog.newInstance().apply {
            setItems(ShareItemFactory.getGenerateBrowserSaveItems())
            setShareHandler(controller)
            setCallback(SharePostCallback(trackingData))
        }.show(activity?.supportFragmentManager)

        EventTracker.newAnalysisParams("share_island_post")
                .origin(fromPage)
                .send()
    }

    /**
     * Counts are kept locally, not reloaded: a like on a null count gives 1, and an unlike on a
     * null count gives 0.
     */
    private fun updateLikeCount(isLike: Boolean, post: PostDetailResp) {
        if (isLike) {
            post.likes_count = (post.likes_count ?: 0) + 1
        } else {
            post.likes_count = if (post.likes_count != null) post.likes_count!! - 1 else 0
        }
    }

    fun dismissPost(post: PostDetailResp?) {
        // indexOfFirst returns -1 when no item has the same post id; takeIf turns that into null,
        // so the method returns without removing anything.
        val index = mAdapter.allItems?.indexOfFirst {
            it.flowObject?.post?.id == post?.id
        }?.takeIf { it >= 0 } ?: return
        mAdapter.removeItem(index)
    }

    fun updatePost(post: PostDetailResp?) {
        val flow = mAdapter.allItems?.find {
            it?.flowObject?.post?.id == post?.id
        } ?: return
        // The matched flow is given the new post object in place. notifyDataSetChanged then
        // rebinds every row, since the changed position is not tracked.
        flow.flowObject?.post = post
        mAdapter.notifyDataSetChanged()
    }
}
