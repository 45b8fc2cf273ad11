/*
 * Defines both sides of the report list screen. The presenter fetches pages by group id, state and
 * a sinceId/maxId pair. The view receives the results or the error, along with flags that tell it
 * how to apply them, and is told when to show and hide the loading indicator.
 */
package com.obrovan.wireless.group.report

import com.sybevik.jianshu.common.mvp.MvpPresenter
import com.sybevik.jianshu.common.mvp.MvpView
import com.sybevik.jianshu.core.http.models.group.report.GroupReportModel

class GroupHandleReportsListPresenterContract {

    interface IHandledReportPresenter: MvpPresenter<IHandledReportView> {
        /**
         * 获取最新的数据
         */
        fun loadDataNewest(groupId:Long, state:String, sinceId: Long, maxId: Long)

        /**
         * 加载下一页的数据
         */
        fun loadDataNext(groupId:Long, state:String, sinceId: Long, maxId: Long)
    }

    interface IHandledReportView : MvpView{

        fun displayRequestData(listData: List<GroupReportModel>?, firstLoad: Boolean, isPullDown: Boolean)

        fun displayRequestErrorView(firstLoad: Boolean)

        fun hideLoadingProgress()

        fun showLoadingProgress()
    }
}
