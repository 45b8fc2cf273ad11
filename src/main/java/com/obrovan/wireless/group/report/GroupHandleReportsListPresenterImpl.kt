/*
 * Fetches report pages from GroupApiService, always asking for 15 items, and forwards each
 * response to the attached view. loadDataNewest shows the loading indicator first and derives
 * firstLoad from whether sinceId is 0. loadDataNext never shows the indicator and always reports
 * firstLoad and isPullDown as false, so its results are appended. Every callback goes through the
 * nullable view, so nothing is shown when no view is attached.
 */
package com.obrovan.wireless.group.report

import com.sybevik.jianshu.common.mvp.BaseMvpPresenter
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel

class GroupHandleReportsListPresenterImpl
    : BaseMvpPresenter<GroupHandleReportsListPresenterContract.IHandledReportView>(),
        GroupHandleReportsListPresenterContract.IHandledReportPresenter {


    override fun loadDataNewest(groupId:Long, state:String, sinceId: Long, maxId: Long) {
        view?.showLoadingProgress()
        HttpClientManager.getInstance().create(GroupApiService::class.java)
                .requestMyGroupReportData(groupId, state, sinceId, maxId, 15)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupReportModel>>() {
                    override fun onComplete() {
                        super.onComplete()
                        view?.hideLoadingProgress()
                    }

                    override fun onError(e:
                                         Throwable) {
                        super.onError(e)
                        // A sinceId of 0 marks a fresh load, so its failure shows the full error
                        // view. A nonzero sinceId, as sent by onReload, only marks the footer as
                        // failed.
                        view?.displayRequestErrorView(sinceId == 0L)
                        view?.hideLoadingProgress()
                    }

                    override fun onSuccess(listData: List<GroupReportModel>?) {
                        // isPullDown is always true here. With sinceId 0 the list is replaced;
                        // otherwise the new items are inserted at the top.
                        view?.displayRequestData(listData, sinceId == 0L, true)
                    }
                })
    }

    override fun loadDataNext(groupId:Long, state:String, sinceId: Long, maxId: Long) {
        HttpClientManager.getInstance().create(GroupApiService::class.java)
                .requestMyGroupReportData(groupId, state, sinceId, maxId, 15)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<GroupReportModel>>() {
                    override fun onComplete() {
                        view?.hideLoadingProgress()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.displayRequestErrorView(false)
                        view?.hideLoadingProgress()
                    }

                    override fun onSuccess(listData: List<GroupReportModel>?) {
                        // Next-page results are always appended after the current items.
                        view?.displayRequestData(listData, false, false)
                    }
                })
    }
}
