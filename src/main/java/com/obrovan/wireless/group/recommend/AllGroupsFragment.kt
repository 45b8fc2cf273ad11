/*
 * Shows recommended groups in a paged list with pull-to-refresh. The presenter delivers results
 * and errors through the view callbacks. Flags record which parts came back empty or failed. The
 * empty view appears only when all three empty flags are set, and the failed view only when both
 * failure flags are set. Pull-down, retry, page refresh and avatar-edit events reload from the
 * start, while the adapter's flip-over and reload callbacks fetch the page number they pass in.
 */
package com.obrovan.wireless.group.recommend

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.mvp.BaseMvpFragment
import com.sybevik.jianshu.common.rxjava.events.OnEditGroupInfoEvent
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.group.R
import jianshu.foundation.event.SafeConsumer

class AllGroupsFragment : BaseMvpFragment<GroupRecommendFragmentContract.IGroupRecommendPresenter>(),
        GroupRecommendFragmentContract.IGroupRecommendView, AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        AutoFlipOverRecyclerViewAdapter.ReloadListener,
        SwipeRefreshLayout.OnRefreshListener {

    private var groupRecommendRecyclerView: RecyclerView? = null
    private var mAdapter: GroupRecommendAdapter? = null
    /**
     * Same object as mPresenter, kept as the concrete type so initView can hand it the adapter.
     */
    private var mGroupRecommendPresenterImpl: GroupRecommendPresenterImpl? = null
    private var isBigBannerDataEmpty: Boolean = false
    private var isJoinedGroupDataEmpty: Boolean = false
    /**
     * Together with the two flags above, this decides in displayEmptyView whether the empty view
     * is shown.
     */
    private var isRecommendGroupDataEmpty: Boolean = false
    /**
     * The failed view needs both this flag and loadRecommendDataFailed to be true.
     */
    private var loadJoinedRecommendDataFailed: Boolean = false
    private var loadRecommendDataFailed: Boolean = false

    /**
     * Comes from arguments in onAttach. It is 0 when the fragment is built with the no-argument
     * newInstance.
     */
    private var mCategoryId = 0

    companion object {

        fun newInstance(): AllGroupsFragment {
            return AllGroupsFragment()
        }

        fun newInstance(categoryId: Int): AllGroupsFragment {
            val instance = AllGroupsFragment()
            val bundle = Bundle()
            bundle.putInt("KEY_ID", categoryId)
            instance.arguments = bundle
            return instance
        }
    }

    override fun createPresenter(): GroupRecommendFragmentContract.IGroupRecommendPresenter {
        // setAdapter in initView reaches the presenter only if this method has already run;
        // otherwise the safe call skips it.
        mGroupRecommendPresenterImpl = GroupRecommendPresenterImpl()
        return mGroupRecommendPresenterImpl as GroupRecommendPresenterImpl
    }

    override fun initView(rootView: View?) {
        groupRecommendRecyclerView = rootView?.findViewById(R.id.group_recommend_recyclerView)
        groupRecommendRecyclerView?.apply {
            val mLayoutManager = LinearLayoutManager(this@AllGroupsFragment.context)
            layoutManager = mLayoutManager
            val refreshLayout = rootView?.findViewById<JSSwipeRefreshLayout>(R.id.group_recommend_refresh_view) as JSSwipeRefreshLayout
            setRefreshLayout(refreshLayout)
            refreshLayout.setOnRefreshListener(this@AllGroupsFragment)

            mAdapter = GroupRecommendAdapter(activity as FragmentActivity)
            groupRecommendRecyclerView?.adapter = mAdapter
            mAdapter?.setOnFlipOverListener(this@AllGroupsFragment)
            mAdapter?.setOnReloadListener(this@AllGroupsFragment)
            mGroupRecommendPresenterImpl?.setAdapter(mAdapter)
        }

        registerRxBusEvent(OnEditGroupInfoEvent::class.java, object : SafeConsumer<OnEditGroupInfoEvent>() {
            override fun consume(event: OnEditGroupInfoEvent?) {
                val typeList = event?.editType
                // Only avatar edits cause a reload. Other edit types, and a null event, are
                // ignored.
                if (typeList?.toInt() == OnEditGroupInfoEvent.EDIT_AVATAR) {
                    onRefresh()
                }
            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // getInt returns 0 when the key is absent, and the elvis covers null arguments, so both
        // cases give 0.
        mCategoryId = arguments?.getInt("KEY_ID") ?: 0
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_recommend
    }

    override fun onStartLoadData() {
        mPresenter?.pullDown2loadData()
    }

    override fun getReplaceableViewId(): Int {
        return R.id.group_recommend_recyclerView
    }

    /**
     * Locked on the fragment instance, so concurrent result callbacks check the three flags one at
     * a time.
     */
    @Synchronized
    private fun displayEmptyView() {
        if (isBigBannerDataEmpty && isJoinedGroupDataEmpty && isRecommendGroupDataEmpty) {
            showEmptyView()
        }
    }

    /**
     * Uses the same call as onReload, so a normal flip and a retry after a failed page both
     * request nextPage.
     */
    override fun onFlipOver(nextPage: Int) {
        mPresenter.pullUp2loadData(nextPage)
    }

    override fun onReload(nextPage: Int) {
        mPresenter.pullUp2loadData(nextPage)
    }

    override fun onRefresh() {
        mPresenter?.pullDown2loadData()
    }

    override fun onRetryClicked() {
        mPresenter.pullDown2loadData()
    }

    override fun onRefreshPage() {
        mPresenter.pullDown2loadData()
    }

    override fun displayRequestRecommendErrorView(firstLoad: Boolean) {
        // A failed later page clears the flag and only marks the footer as failed. For example, a
        // page-2 error never adds to the full-screen failed view.
        loadRecommendDataFailed = firstLoad
        if (firstLoad) {
            displayFailedView()
        } else {
            mAdapter?.showFooterViewAsLoadingFailed()
        }
    }

    override fun displayRequestJoinedErrorView() {
        // If a first-load recommend failure already set its flag, this call completes the pair and
        // shows the failed view.
        loadJoinedRecommendDataFailed = true
        displayFailedView()
    }

    private fun displayFailedView() {
        if (loadRecommendDataFailed && loadJoinedRecommendDataFailed) {
            showFailedView()
        }
    }

    override fun showLoadingProgress() {
        showProgress()
    }

    override fun hideLoadingProgress() {
        hideProgress()
    }


    override fun displayRecommendGroupData(listData: List<GroupRecommendModel>?, firstLoad: Boolean, isPullDown: Boolean) {
        // Only a first load can mark the list empty, and a null first-load result counts as empty.
        // Later pages always reset the flag to false.
        isRecommendGroupDataEmpty = if (firstLoad) {
            listData?.isEmpty() ?: true
        } else {
            false
        }
        if (isRecommendGroupDataEmpty) {
            // An empty first load still replaces the adapter's items, so rows from an earlier load
            // are cleared before the empty check.
            mAdapter?.setItems(listData)
            displayEmptyView()
        } else {
            if (firstLoad) {
                mAdapter?.setItems(listData)
            } else {
                // Later pull-down results are inserted at the top, and pull-up pages are appended.
                // For example, 10 first-load rows plus a 10-row page 2 give 20 rows with page 2 at
                // the end.
                if (isPullDown) {
                    mAdapter?.addItems(0, listData)
                } else {
                    mAdapter?.addItems(listData)
                }
            }
            // Any non-empty outcome switches back from an empty or failed view to the list.
            showNormalView()
        }
    }
}
