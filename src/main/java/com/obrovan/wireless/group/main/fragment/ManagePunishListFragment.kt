/*
 * Shows a paged list of punish items with pull-to-refresh and automatic loading of further pages,
 * leaving all fetching to mPresenter. A swipe, a retry or the first lazy load calls onRefresh,
 * which asks for page 1, while the adapter's flip-over callback asks for later pages.
 * showManageList takes a loaded page and onError takes a failure, and both hide the spinner.
 * mPresenter and both click listeners are read only in initView, so they must be set before the
 * view is built.
 */
package com.obrovan.wireless.group.main.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.models.group.IPunishModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.adapter.PunishListAdapter
import com.obrovan.wireless.group.main.presenter.ManagePunishListContract

class ManagePunishListFragment : LazyLoadFragment(), ManagePunishListContract.View,
        SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener {
    private lateinit var refreshLayout: JSSwipeRefreshLayout
    private lateinit var rvManageList: RecyclerView
    private lateinit var mAdapter: PunishListAdapter
    /**
     * While this is null, every load request is dropped silently and the adapter's avatar and
     * action-button flags fall back to false.
     */
    var mPresenter: ManagePunishListContract.Presenter? = null

    /**
     * Copied into the adapter once in initView, so assigning it after the view is built never
     * reaches the adapter.
     */
    var onActionBtnClickListener: BaseRecyclerViewAdapter.OnItemClickedListener? = null

    var onItemClickedListener: BaseRecyclerViewAdapter.OnItemClickedListener? = null


    override fun getLayoutId(): Int = R.layout.fragment_common_manage

    override fun getReplaceableViewId(): Int = R.id.refresh_layout

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // The same id is returned by getReplaceableViewId, so this layout is also the view the
        // base class replaces.
        refreshLayout = mViewBuilder.setId(R.id.refresh_layout).build()
        rvManageList = mViewBuilder.setId(R.id.rv_common_manage).build()
        rvManageList.layoutManager = LinearLayoutManager(context)
        refreshLayout.setOnRefreshListener(this)

        mAdapter = PunishListAdapter()
        mAdapter.setEnableEmptyView(true)
        mAdapter.setOnFlipOverListener(this)
        mAdapter.isShowUserAvatar = mPresenter?.isItemShowAvatar() ?: false
        mAdapter.isShowActionBtn = mPresenter?.isItemShowActionBtn() ?: false
        mAdapter.onActionBtnClickListener = onActionBtnClickListener
        onItemClickedListener?.let {
            mAdapter.setOnItemClickedListener(it)
        }
        rvManageList.adapter = mAdapter
    }

    override fun onStartLoadData() {
        super.onStartLoadData()
        // The spinner change is posted to the view's queue, while onRefresh below starts the load
        // at once without waiting for it.
        refreshLayout.post { refreshLayout.isRefreshing = true }
        onRefresh()
    }

    override fun onRetryClicked() {
        super.onRetryClicked()
        // A retry reruns the whole first load, spinner included, and does not resume at the page
        // that failed.
        onStartLoadData()
    }

    override fun onRefresh() {
        // A refresh always asks for page 1, which showManageList treats as replacing the current
        // items.
        mPresenter?.loadPunishList(1)
    }

    override fun onFlipOver(nextPage: Int) {
        mPresenter?.loadPunishList(nextPage)
    }

    // Id of the last loaded item, 0 when nothing is loaded yet
    override fun getMaxId(): Long {
        if (mAdapter.allItems.size > 0) {
            return mAdapter.allItems[mAdapter.allItems.size - 1].getPunishId()
        }
        return 0L
    }

    override fun showManageList(page: Int, list: List<IPunishModel>?) {
        // Null leaves the list untouched. An empty list for page 1 replaces the items, so a
        // refresh that returns nothing clears the old items.
        if (list.isNullOrEmpty()) {
            if (list != null) {
                if (page == 1) mAdapter.setItems(list) else mAdapter.addItems(list)
            }
        } else {
            // For example, page 1 with three items replaces whatever was shown, and page 4 with
            // ten items appends them after the current ones.
            if (page == 1) {
                mAdapter.setItems(list)
            } else {
                mAdapter.addItems(list)
            }
        }
        // Success and onError both hide the spinner after the same 300 ms delay.
        refreshLayout.postDelayed({ refreshLayout.isRefreshing = false }, 300)
    }

    fun getPunishItem(position: Int): IPunishModel {
        // The cast throws ClassCastException if the adapter holds a different item type at this
        // position.
        return (mAdapter.getItem(position)) as IPunishModel
    }

    fun removePunishItem(position: Int) {
        // Later items shift down one position, and if the last item is removed, getMaxId then
        // reports the new last item's id.
        mAdapter.removeItem(position)
    }

    override fun onError() {
        showFailedView()
        refreshLayout.postDelayed({ refreshLayout.isRefreshing = false }, 300)
    }
}
