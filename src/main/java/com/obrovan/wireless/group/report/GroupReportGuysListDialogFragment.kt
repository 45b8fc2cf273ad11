/*
 * Shows, in a dialog, the users attached to one report id, fetched 15 at a time through
 * GroupApiService. A first load or a pull-to-refresh sends maxId 0 and replaces the list. Each
 * later page sends the id of the last loaded item as maxId and appends the results. newInstance
 * stores the report id in the arguments, and initViews reads it back, wires the adapter's
 * flip-over and reload callbacks, and starts the first load.
 */
package com.obrovan.wireless.group.report

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment
import com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.group.report.GroupReportUserModel
import com.obrovan.group.R
import com.obrovan.wireless.group.report.adapter.GroupReportGuysListAdapter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class GroupReportGuysListDialogFragment constructor()
    : BaseDialogFragment(), View.OnClickListener,
        AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once in initViews and reused by every refresh and paging request; stays 0 when the
     * arguments carry no id.
     */
    private var mReportId: Long = 0
    private var mRecyclerView: RecyclerView? = null
    private var mRefreshView: JSSwipeRefreshLayout? = null
    private var mAdapter: GroupReportGuysListAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_report_people_list
    }

    companion object {
        fun newInstance(reportId: Long): GroupReportGuysListDialogFragment {
            val guysListDialogFragment = GroupReportGuysListDialogFragment()
            val bundle = Bundle()
            // The key must match the one read in initViews, otherwise getLong falls back to 0.
            bundle.putLong("KEY_ID", reportId)
            guysListDialogFragment.arguments = bundle
            return guysListDialogFragment
        }
    }

    /**
     * Views and listeners are assigned before loadData runs because its callbacks use mRefreshView
     * and mAdapter; the first call sends maxId 0 and firstLoad true, so the adapter's items are
     * replaced.
     */
    override fun initViews(rootView: View?) {
        mRefreshView = rootView?.findViewById(R.id.report_guys_refresh_view)
        mRefreshView?.setOnRefreshListener(this)

        mRecyclerView = rootView?.findViewById(R.id.report_guys_recycler_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        mAdapter = GroupReportGuysListAdapter(context)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setOnReloadListener(this)

        val close = rootView?.findViewById<ImageView>(R.id.iv_close)
        close?.setOnClickListener(this)
        // The view with id transaction is routed to onClick like the close icon, so tapping either
        // one dismisses the dialog.
        val transaction = rootView?.findViewById<View>(R.id.transaction)
        transaction?.setOnClickListener(this)

        val arguments = arguments
        mReportId = arguments?.getLong("KEY_ID") ?: 0
        loadData(mReportId, 0, true)
    }

    /**
     * firstLoad decides two things: whether the spinner is turned on before the request, and
     * whether the results go through setItems (replace) or addItems (append).
     */
    fun loadData(reportId: Long, maxId: Long, firstLoad: Boolean) {
        if (firstLoad) {
            mRefreshView?.isRefreshing = true
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).getGroupReportUserList(reportId, maxId, 15)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupReportUserModel>>() {
                    override fun onSuccess(list: List<GroupReportUserModel>?) {
                        if (firstLoad) {
                            mAdapter?.setItems(list)
                        } else {
                            mAdapter?.addItems(list)
                        }
                        // The spinner is cleared both here and in onError, so neither a successful
                        // nor a failed refresh leaves it spinning.
                        mRefreshView?.isRefreshing = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        mRefreshView?.isRefreshing = false
                    }
                })
    }

    override fun onActivityCreated() {
        // Applies the bottom dialog style and sets the width to the full factor of 1.0.
        setBottomDialogStyle()
        setWidth(1.0f)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Every click this listener receives dismisses the dialog before the click is tracked.
        dismiss()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * The nextPage number is ignored; paging is keyed on the last item's id, so if the final
     * loaded row has id 987, the next request sends maxId 987.
     */
    override fun onFlipOver(nextPage: Int) {
        mAdapter?.let {
            loadData(mReportId, it.getItem(it.pureItemCount - 1).id, false)
        }
    }

    /**
     * A refresh restarts from maxId 0 with firstLoad true, so the current list is replaced instead
     * of extended.
     */
    override fun onRefresh() {
        loadData(mReportId, 0, true)
    }

    /**
     * A retry after a failed page uses the same last-item id as onFlipOver.
     */
    override fun onReload(nextPage: Int) {
        mAdapter?.let {
            loadData(mReportId, it.getItem(it.pureItemCount - 1).id, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
