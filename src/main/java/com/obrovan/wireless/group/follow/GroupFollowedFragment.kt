package com.obrovan.wireless.group.follow

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.fragment.LazyLoadFragment
import com.sybevik.jianshu.common.multistate.BaseStateProvider
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.obrovan.group.R

/**
 * The islands the user joined (the "小岛" page of the follow tab and of MyJoinedGroupActivity),
 * newest update first, 15 a page. A refresh starts over; the next page continues below the
 * update time of the last row.
 */
class GroupFollowedFragment : LazyLoadFragment(), SwipeRefreshLayout.OnRefreshListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener {

    private var mAdapter: GroupFollowedAdapter? = null
    private var mRefreshLayout: JSSwipeRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null

    companion object {
        fun newInstance(): GroupFollowedFragment {
            return GroupFollowedFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_followed
    }

    override fun getReplaceableViewId(): Int {
        return R.id.refresh_view
    }

    override fun getEmptyViewCreator(): BaseStateProvider {
        return GroupFollowedEmptyViewCreator()
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mRefreshLayout = getViewById(R.id.refresh_view)
        mRefreshLayout?.setOnRefreshListener(this)
        mAdapter = GroupFollowedAdapter(requireContext())
        mAdapter?.setOnFlipOverListener(this)
        mRecyclerView = getViewById(R.id.recycler_group)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView?.adapter = mAdapter
    }

    override fun onStartLoadData() {
        showProgress()
        loadFollowedGroups(true)
    }

    override fun onRetryClicked() {
        showProgress()
        loadFollowedGroups(true)
    }

    override fun onRefresh() {
        loadFollowedGroups(true)
    }

    override fun onFlipOver(nextPage: Int) {
        loadFollowedGroups(false)
    }

    override fun onRefreshPage() {
        mRecyclerView?.scrollToPosition(0)
        onRefresh()
    }

    private fun loadFollowedGroups(isRefresh: Boolean) {
        var updateAt = 0L
        mAdapter?.let {
            if (!isRefresh && it.pureItemCount > 0) {
                updateAt = it.getItem(it.pureItemCount - 1).last_updated_at
            }
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .requestGroupFollowedData(GroupFollowedDataRequestHelper.addRequestParameter(isRefresh, updateAt))
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<GroupFollowedModel>>() {
                    override fun onSuccess(groups: List<GroupFollowedModel>?) {
                        if (!isRefresh) {
                            mAdapter?.addItems(groups)
                        } else if (groups.isNullOrEmpty()) {
                            mMultiStateViewHelper?.showLoading() // the helper holds getEmptyViewCreator() in its first slot
                        } else {
                            showNormalView()
                            mAdapter?.setItems(groups)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isRefresh) {
                            showFailedView()
                        } else {
                            mAdapter?.showFooterViewAsLoadingFailed()
                        }
                        hideProgress()
                        mRefreshLayout?.isRefreshing = false
                    }

                    override fun onComplete() {
                        hideProgress()
                        mRefreshLayout?.isRefreshing = false
                    }
                })
    }
}
