/*
 * Shows a paged feed in a swipe-to-refresh RecyclerView that loads lazily the first time it is
 * shown. The presenter fetches the data and reports back through onShowFlows or onLoadFailed.
 * initViews creates the presenter first, then the views, LoadHelper, exposure tracking, the
 * refresh listener and the adapter, so subclasses change the data source and rendering by
 * overriding createPresenter and createAdapter. A refresh replaces the list's items and load-more
 * appends to them. Exposure tracking exists only when the parent is a GroupHomeFragment, and it is
 * cleared before a scroll-to-top refresh.
 */
package com.obrovan.wireless.group.home

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.sybevik.jianshu.common.R
import com.sybevik.jianshu.common.base.adapter.FlowListeners
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.event.model.FlowAdapterEvent
import com.sybevik.jianshu.common.util.ClickUtils
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.exposure.ExposureHelper
import com.obrovan.jshulib.flow.FlowAdapter
import com.obrovan.jshulib.flow.LoadHelper
import com.obrovan.wireless.group.home.mvp.contract.GroupHomePresenter
import com.obrovan.wireless.group.home.mvp.contract.GroupHomeView
import com.obrovan.wireless.group.home.presenter.GroupHomeSquarePresenter

import jianshu.foundation.event.EventListener

/**
 * 广场 Fragment
 */
open class GroupHomeSquareFragment : LazyLoadFragment(), FlowListeners.OnLoadMoreListener, GroupHomeView {

    private var recyclerView: RecyclerView? = null
    /**
     * Subclasses can read the adapter and presenter but cannot replace them; both are set only in
     * initViews.
     */
    protected var adapter: FlowAdapter? = null
        private set
    private var loadHelper: LoadHelper? = null
    /**
     * Stays null unless the parent is a GroupHomeFragment, so every use goes through a safe call.
     */
    private var exposureHelper: ExposureHelper? = null
    protected var presenter: GroupHomePresenter? = null
        private set

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Exposure is checked again each time the page becomes visible; if this runs before
            // initViews, the helper is still null and nothing happens.
            exposureHelper?.checkExposure(false)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_refresh_recycler_view
    }

    override fun getRefreshViewId(): Int {
        return R.id.common_recycler_refresh_view
    }

    override fun registerEvents() {
        super.registerEvents()
        registerEvent(FlowAdapterEvent::class.java, object : EventListener<FlowAdapterEvent> {
            override fun onEvent(event: FlowAdapterEvent?) {
                // Bus events reach the adapter only after initViews has created it; earlier events
                // are dropped.
                adapter?.handleEvent(event)
            }
        })
    }

    override fun initViews(rootView: View?) {
        super.initViews(rootView)
        // Creating the presenter first fixes the hook order as createPresenter, then
        // createAdapter, so a subclass's adapter setup can rely on the presenter existing.
        presenter = createPresenter()
        recyclerView = viewFinder.find(R.id.common_recycler).getView() as RecyclerView?

        refreshView = viewFinder.find(R.id.common_recycler_refresh_view).getView() as SwipeRefreshLayout?
        exposureHelper = (parentFragment as? GroupHomeFragment)?.let { ExposureHelper(it.getTabRefreshSwitch()) }
        loadHelper = LoadHelper(this, recyclerView!!)
        loadHelper?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Each scroll's vertical distance is fed to exposure tracking, so items that
                // scroll into view are counted.
                exposureHelper?.onScroll(dy, true)
            }
        })
        refreshView.setOnRefreshListener {
            refresh()
        }
        adapter = createAdapter()
        adapter?.setHeaderEnabled(false)
        adapter?.setLoadMoreEnabled(true)
        // 加载失败重试与上拉加载都请求下一页
        adapter?.setOnRetryListener(FlowListeners.OnRetryListener { presenter?.loadMore() })
        adapter?.setOnLoadMoreListener(FlowListeners.OnLoadMoreListener { presenter?.loadMore() })
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
    }

    open fun createPresenter(): GroupHomePresenter {
        return GroupHomeSquarePresenter(this)
    }

    protected open fun createAdapter(): FlowAdapter {
        val adapter = FlowAdapter()
        adapter.setTraceEvent(FeedTraceEvent("小岛广场信息流"))
        return adapter
    }

    override fun getAdapterOrNull(): FlowAdapter? {
        return adapter
    }


    /**
     * The loading view shown here is hidden by onShowFlows when isRefresh is true, or by
     * onLoadFailed.
     */
    override fun onFirstLoad() {
        showLoading()
        presenter?.refresh()
    }

    /**
     * A pull-to-refresh also refreshes the parent's data when the parent is a GroupHomeFragment,
     * and then reloads this feed.
     */
    private fun refresh() {
        if (parentFragment is GroupHomeFragment) {
            (parentFragment as GroupHomeFragment).refreshData()
        }
        presenter?.refresh()
    }

    fun scrollToTopAndRefresh() {
        recyclerView?.let {
            // A quick second tap on the list is ignored, so the refresh starts only once.
            if (!ClickUtils.isFastDoubleClick(it)) {
                // 先移除曝光数据
                exposureHelper?.clear()
                it.scrollToPosition(0)
                // Posting sets the refresh spinner and starts the request on a later UI pass,
                // after the scroll has been issued.
                refreshView?.post(Runnable { refreshView?.isRefreshing = true;presenter?.refresh() })
            }
        }
    }

    override fun onRetry() {
        presenter?.refresh()
    }

    /**
     * The page number is ignored; the presenter tracks which page comes next.
     */
    override fun loadNextPage(nextPage: Int) {
        presenter?.loadMore()
    }

    /**
     * A null list leaves the items untouched, though a refresh still hides the loading view.
     * LoadHelper sees the new data before the adapter changes and is told afterwards, so its
     * paging state matches the list.
     */
    override fun onShowFlows(listData: List<Flow>?, isRefresh: Boolean) {
        if (isRefresh) {
            hideLoading()
        }
        if (listData != null) {
            loadHelper?.handleData(listData)
            if (isRefresh) {
                adapter?.setItems(listData)
            } else {
                adapter?.addItems(listData)
            }
            loadHelper?.onDataChanged()
        }
    }

    override fun onLoadFailed() {
        hideLoading()
    }

    fun pauseExposure() {
        exposureHelper?.checkExposure(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): GroupHomeSquareFragment {
            return GroupHomeSquareFragment()
        }
    }
}
