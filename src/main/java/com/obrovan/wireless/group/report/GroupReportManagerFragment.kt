/*
 * Lists the current user's unresolved group reports as one header row built from the total
 * unresolved count, followed by page-numbered rows fetched 15 at a time. Every full load (start,
 * refresh, retry, or return from another activity) first requests the count and then, in that
 * request's callback, loads page 1. This order makes the header model ready before the rows are
 * rebuilt. Flip-over and reload skip the count and fetch only the page in mPageIndex. A tip layout
 * is shown until its close button stores a preference flag.
 */
package com.obrovan.wireless.group.report

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerAdapter
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.group.report.GroupUnresolvedReportModel
import com.obrovan.group.R
import com.obrovan.wireless.group.my.BaseMyGroupFragment
import com.obrovan.wireless.group.report.adapter.GroupReportManagerAdapter
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.util.SettingsPrefs

internal class GroupReportManagerFragment constructor() : BaseMyGroupFragment(), AutoFlipOverRecyclerAdapter.FlipOverCallback, AutoFlipOverRecyclerViewAdapter.FlipOverListener, AutoFlipOverRecyclerViewAdapter.ReloadListener {

    /**
     * 1-based number of the next page to request. It is reset to 1 on a first load and incremented
     * only after a page succeeds, so onReload asks for the failed page again.
     */
    private var mPageIndex: Int = 1
    private var mAdapter: GroupReportManagerAdapter? = null
    /**
     * Header model with rendingType 1. It is replaced whenever a count request succeeds, kept as
     * it was when the count fails, and re-added at the top on each first-page success.
     */
    private var mUnresolvedTotalCountItem: GroupUnresolvedReportModel? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_report_manager
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)
        mAdapter = GroupReportManagerAdapter()
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnFlipOverListener(this)
        mAdapter?.setOnReloadListener(this)

        // The pref defaults to true, so the tip appears until its close icon stores false, after
        // which it stays hidden on later views.
        if (SettingsPrefs.getBoolean("group_report_manage_tip", true) && rootView != null) {
            val tipLayout = rootView.findViewById<RelativeLayout>(R.id.iv_tip_ly)
            if (tipLayout != null) {
                tipLayout.visibility = View.VISIBLE
                val tipCloseIv = tipLayout.findViewById<ImageView>(R.id.iv_tip_close)
                tipCloseIv.setOnClickListener { view ->
                    tipLayout.visibility = View.GONE
                    SettingsPrefs.setBoolean("group_report_manage_tip", false)
                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            }
        }
    }

    /**
     * Any returning activity result triggers a full reload, whatever the request or result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onRefresh()
    }

    override fun onFlipOver(nextPage: Int) {
        loadUnresolvedReportList(false)
    }

    override fun onRefresh() {
        loadUnresolvedData(true)
    }

    override fun onReload(nextPage: Int) {
        loadUnresolvedReportList(false)
    }

    override fun onRetryClicked() {
        loadUnresolvedData(true)
    }

    override fun onStartLoadData() {
        loadUnresolvedData(true)
    }

    /**
     * The Boolean from the count callback is ignored, so the list loads whether or not the count
     * request succeeded.
     */
    private fun loadUnresolvedData(isFirstLoad: Boolean) {
        loadTotalUnresolvedReportCount(object : SingleCallback<Boolean> {
            override fun onCallback(b: Boolean?) {
                loadUnresolvedReportList(isFirstLoad)
            }
        })
    }

    private fun loadTotalUnresolvedReportCount(callback: SingleCallback<Boolean>) {
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestMyTotalUnresolvedReportCount()
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<GroupUnresolvedReportModel>() {
                    override fun onSuccess(respons: GroupUnresolvedReportModel?) {
                        // Old rows are cleared once a new count arrives, and again when the first
                        // page loads. If the count fails, the previous header item is reused.
                        mAdapter?.clear()
                        mUnresolvedTotalCountItem = respons
                        // A null response still yields a default model, so the header item
                        // assigned here is never null.
                        if (mUnresolvedTotalCountItem == null)
                            mUnresolvedTotalCountItem = GroupUnresolvedReportModel()
                        // Set after the null check so that both a server model and a default model
                        // carry rendingType 1.
                        mUnresolvedTotalCountItem?.rendingType = 1
                        callback.onCallback(true)
                    }

                    override fun onError(e: Throwable) {
                        callback.onCallback(false)
                    }
                })

    }

    /**
     * On a first load the page resets to 1, progress is shown, and on success the rows are rebuilt
     * as header plus page. Later pages append instead: after the first load mPageIndex is 2, a
     * flip-over requests page 2, and success moves it to 3.
     */
    private fun loadUnresolvedReportList(isFirstLoad: Boolean) {
        if (isFirstLoad) {
            mPageIndex = 1
            showProgress()
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java).requestMyUnresolvedReportGroupListData(mPageIndex, 15)
                .compose(bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupUnresolvedReportModel>>() {
                    override fun onSuccess(t: List<GroupUnresolvedReportModel>?) {
                        if (isFirstLoad) {
                            mAdapter?.clear()
                            mAdapter?.addItem(mUnresolvedTotalCountItem)
                        }
                        mAdapter?.addItems(t)
                        mPageIndex++
                    }

                    override fun onComplete() {
                        // onError also calls hideProgress because an Rx observer receives either
                        // onComplete or onError, never both.
                        hideProgress()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        if (isFirstLoad) {
                            // Only a failed first load shows the failed view; a failed later page
                            // leaves the loaded rows in place.
                            showFailedView()
                        }
                        hideProgress()
                    }
                })
    }
}
