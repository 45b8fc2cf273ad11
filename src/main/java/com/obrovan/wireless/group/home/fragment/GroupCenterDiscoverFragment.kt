/*
 * Shows the discover feed, with big banners, small banners and feed items, in one
 * GroupCenterDiscoverAdapter inside a swipe-refresh RecyclerView. Loading starts in
 * onStartLoadData, which shows progress and calls requestData; the presenter then pushes results
 * back through the display methods, which hand them to the adapter. Paging comes from the
 * adapter's flip-over and reload callbacks, which both call loadMore. initView must run first,
 * because the presenter, adapter and wrapper are null until then and the null-safe calls on them
 * do nothing. Visibility changes and activity destruction start, pause or destroy the adapter's
 * trigger.
 */
package com.obrovan.wireless.group.home.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.rxjava.events.HomeRefreshEvent
import com.sybevik.jianshu.common.rxjava.events.LikeStatusEvent
import com.sybevik.jianshu.common.util.ViewUtils
import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.flow.BaseInfoFlowAdapter
import com.obrovan.jshulib.flow.InfoFlowWrapper
import com.obrovan.wireless.group.home.adapter.GroupCenterDiscoverAdapter
import com.obrovan.wireless.group.home.contract.GroupHomeSquareFragmentContract.IGroupHomeSquareFragmentPresenter
import com.obrovan.wireless.group.home.contract.GroupHomeSquareFragmentContract.IGroupHomeSquareFragmentView
import com.obrovan.wireless.group.home.presenter.GroupCenterDiscoverPresenter
import jianshu.foundation.event.SafeConsumer

open class GroupCenterDiscoverFragment : LazyLoadFragment(), IGroupHomeSquareFragmentView, AutoFlipOverRecyclerViewAdapter.ReloadListener {
    protected var mPresenter: IGroupHomeSquareFragmentPresenter? = null
    protected var mAdapter: GroupCenterDiscoverAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Receives each feed list before it reaches the adapter, and tracks impressions after it is
     * added.
     */
    private var mInfoFlowWrapper: InfoFlowWrapper? = null

    companion object {
        fun newInstance(): GroupCenterDiscoverFragment = GroupCenterDiscoverFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_refresh_recycler_view
    }

    override fun getReplaceableViewId(): Int {
        return R.id.common_recycler_refresh_view
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Created before the listeners below are registered, because they call the presenter.
        mPresenter = createPresenter()
        // mViewBuilder returns the view for the last id set, so each setViewId must come before
        // its getView.
        mViewBuilder.setViewId(R.id.common_recycler)
        mRecyclerView = mViewBuilder.getView() as RecyclerView
        mViewBuilder.setViewId(R.id.common_recycler_refresh_view)
        setRefreshLayout(mViewBuilder.getView() as SwipeRefreshLayout)
        mInfoFlowWrapper = InfoFlowWrapper(this, mRecyclerView!!)
        // Pull-to-refresh reloads both banner sets as well as the feed.
        refreshLayout.setOnRefreshListener { requestData() }

        (activity as? BaseJianShuActivity)?.addOnActivityDestroyListener(object : BaseJianShuActivity.ActivityDestroyListener {
            override fun onActivityDestroy() {
                mAdapter?.destroyTrigger()
            }
        })

        mAdapter = createAdapter().apply {
            // Adapter impression tracking is off; displayGroupFeedsData calls
            // trackImpsAfterRefresh on the wrapper instead.
            trackImpEnable = false
            setEnableEmptyView(true)
            setOnFlipOverListener(object : AutoFlipOverRecyclerViewAdapter.FlipOverListener {
                // nextPage is dropped, because loadMore takes no page argument.
                override fun onFlipOver(nextPage: Int) {
                    mPresenter?.loadMore()
                }
            })
            setOnReloadListener(this@GroupCenterDiscoverFragment)
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView?.adapter = mAdapter
    }

    /**
     * Subclasses may return another adapter; initView still applies its settings to whatever is
     * returned.
     */
    protected open fun createAdapter(): GroupCenterDiscoverAdapter {
        return GroupCenterDiscoverAdapter().apply {
            fromType = FeedTraceEvent("小岛足迹推荐")
        }
    }

    open fun createPresenter(): IGroupHomeSquareFragmentPresenter {
        return GroupCenterDiscoverPresenter(this)
    }

    /**
     * Three separate requests, each reported back through its own display callback.
     */
    fun requestData() {
        mPresenter?.run {
            loadBigBanners()
            loadSmallBanners()
            refresh()
        }
    }

    override fun onStartLoadData() {
        showProgress()
        requestData()
    }

    /**
     * Reload after a failed page does the same as a flip-over: it asks for the next page.
     */
    override fun onReload(nextPage: Int) {
        mPresenter?.loadMore()
    }

    fun scrollToTopAndRefresh() {
        // isRepeatClick guards against repeated triggers on the same view.
        if (mRecyclerView != null && !ViewUtils.isRepeatClick(mRecyclerView)) {
            mRecyclerView?.scrollToPosition(0)
            // Posting delays the spinner and the request until after the scroll has been issued.
            refreshLayout?.post {
                refreshLayout?.isRefreshing = true
                requestData()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can be called before initView, while mAdapter is still null, so it is skipped then.
        if (mAdapter != null) {
            if (isVisibleToUser) {
                mAdapter?.startTrigger()
            } else {
                mAdapter?.pauseTrigger()
            }
        }
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(LikeStatusEvent::class.java, object : SafeConsumer<LikeStatusEvent>() {
            override fun consume(e: LikeStatusEvent?) {
                mAdapter?.updateLikeStatus(e)
            }
        })

        registerRxBusEvent(HomeRefreshEvent::class.java, object : SafeConsumer<HomeRefreshEvent>() {
            override fun consume(e: HomeRefreshEvent?) {
                // Only events with type 3 trigger a scroll-to-top refresh; all others are ignored.
                if (e?.type == 3) {
                    scrollToTopAndRefresh()
                }
            }
        })
    }

    override fun displaySmallBannerData(smallBanners: List<GroupCenterTopicBannerModel>?) {
        mAdapter?.updateSmallBanners(smallBanners)
    }

    override fun displayBigBannerData(bigBanners: List<BannerRB>?) {
        mAdapter?.updateBigBanners(bigBanners)
    }

    override fun displayGroupFeedsData(listData: List<Flow>?, isRefresh: Boolean) {
        if (isRefresh) {
            // Progress is hidden for every refresh result, even a null list, so the spinner still
            // clears.
            hideProgress()
        }
        if (listData == null) {
            return
        }
        mInfoFlowWrapper?.handleInfoFlowData(listData as MutableList<Flow>)
        if (isRefresh) {
            // Refresh results go in at index 0 and paged results go at the end; with 10 items
            // shown, a refresh of 5 takes positions 0–4.
            mAdapter?.addItems(0, listData)
        } else {
            mAdapter?.addItems(listData)
        }
        mInfoFlowWrapper?.trackImpsAfterRefresh()
    }

    override fun showFailedView() {
        // A failure only stops the progress indicator.
        hideProgress()
    }

    override fun getInfoFlowAdapter(): BaseInfoFlowAdapter? {
        return mAdapter
    }

    /**
     * Retry reruns the whole request, banners included.
     */
    override fun onRetryClicked() {
        requestData()
    }
}
