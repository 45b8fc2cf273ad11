/*
 * Shows one page of group reports in a RecyclerView with pull-to-refresh and automatic paging,
 * filtered by the state string from its arguments. initView reads the group id and the state, then
 * connects the adapter's flip-over and reload listeners and the refresh listener to this fragment.
 * Each user action becomes a presenter request, and the presenter answers through
 * displayRequestData or displayRequestErrorView. Their firstLoad and isPullDown flags decide
 * whether the adapter is replaced, prepended to or appended to, or whether an empty or failure
 * view is shown instead.
 */
package com.obrovan.wireless.group.report

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.mvp.BaseMvpRecyclerViewFragment
import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel
import com.obrovan.wireless.group.report.adapter.HandledReportListFragmentAdapter

class GroupHandleReportsListFragment :
        BaseMvpRecyclerViewFragment<GroupHandleReportsListPresenterContract.IHandledReportPresenter>(),
        GroupHandleReportsListPresenterContract.IHandledReportView,
        SwipeRefreshLayout.OnRefreshListener, AutoFlipOverRecyclerViewAdapter.FlipOverListener,
        AutoFlipOverRecyclerViewAdapter.ReloadListener {

    private var mAdapter: HandledReportListFragmentAdapter? = null

    private lateinit var mState: String

    private var mGroupId:Long = 0

    /**
     * On a first load, a null or empty list shows the empty view. Otherwise a first load replaces
     * the items, a pull-down inserts new items at index 0, and a page load appends them.
     */
    override fun displayRequestData(listData: List<GroupReportModel>?, firstLoad: Boolean, isPullDown: Boolean) {
        if(firstLoad && (listData.isNullOrEmpty())){
            showEmptyView()
        }else{
            if (firstLoad) {
                mAdapter?.setItems(listData)
            } else {
                if (isPullDown) {
                    mAdapter?.addItems(0, listData)//下拉刷新时插入数据到头部
                } else {
                    mAdapter?.addItems(listData)//上拉翻页时添数据到尾部
                }
            }
        }
    }

    /**
     * A failed first load shows the full failure view, while a later failure only marks the
     * adapter footer as failed and keeps the loaded items.
     */
    override fun displayRequestErrorView(firstLoad: Boolean) {
        if (firstLoad) {
            showFailedView()
        } else {
            mAdapter?.showFooterViewAsLoadingFailed()
        }
    }

    override fun hideLoadingProgress() {
        hideProgress()
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        // Arguments set by newInstance supply the group id (0 if absent) and the state ("all" if
        // absent). This must run before the adapter is built, because the adapter takes the group
        // id.
        arguments?.let { bundle ->
            mState = bundle.getString(KEY_DATA2,"all")
            mGroupId = bundle.getLong(KEY_DATA,0L)
        }
        mRecyclerView?.layoutManager = LinearLayoutManager(context)

        mAdapter = HandledReportListFragmentAdapter(mGroupId)

        mRecyclerView?.adapter = mAdapter

        refreshLayout?.setOnRefreshListener(this)

        mAdapter?.setOnFlipOverListener(this)

        mAdapter?.setOnReloadListener(this)
    }

    override fun onFlipOver(nextPage: Int) {
        // The last loaded item's id becomes maxId for the next page: with 5 items it reads index
        // 4. If the adapter or the item is missing, the id falls back to 0.
        val itemsCount = mAdapter?.pureItemCount?:1
        val lastItem = mAdapter?.getItem(itemsCount - 1)
        val sinceId = lastItem?.id ?: 0

        mPresenter.loadDataNext(groupId = mGroupId, state = mState, sinceId = 0, maxId = sinceId)
    }

    /**
     * Pull-down refresh asks for the newest data with both ids at 0, so the presenter treats the
     * answer as a first load and replaces the list.
     */
    override fun onRefresh() {
        mPresenter.loadDataNewest(groupId = mGroupId, state = mState, sinceId = 0, maxId = 0)
    }

    /**
     * Reload passes the first item's id as sinceId. A nonzero sinceId makes the presenter report
     * firstLoad as false, so the results are inserted at the top rather than replacing the list.
     */
    override fun onReload(nextPage: Int) {
        val firstItem = mAdapter?.getItem(0)
        val maxId = firstItem?.id ?: 0
        mPresenter.loadDataNewest(groupId = mGroupId, state = mState, sinceId = maxId, maxId = 0)
    }

    override fun onRetryClicked() {
       mPresenter.loadDataNewest(groupId = mGroupId, state = mState, sinceId = 0, maxId = 0)
    }

    override fun onStartLoadData() {
        mPresenter.loadDataNewest(groupId = mGroupId, state = mState, sinceId = 0, maxId = 0)
    }

    override fun showLoadingProgress() {
        showProgress()
    }

    override fun createPresenter(): GroupHandleReportsListPresenterContract.IHandledReportPresenter {
        return GroupHandleReportsListPresenterImpl()
    }

    companion object {

        private const val KEY_DATA2 = "KEY_DATA2"
        private const val KEY_DATA = "KEY_DATA"

        /**
         * The argument keys written here must match the keys read back in initView.
         */
        fun newInstance(groupId:Long, state:String): GroupHandleReportsListFragment {
            val fragment = GroupHandleReportsListFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_DATA,groupId)
            bundle.putString(KEY_DATA2,state)
            fragment.arguments = bundle
            return fragment
        }
    }
}
