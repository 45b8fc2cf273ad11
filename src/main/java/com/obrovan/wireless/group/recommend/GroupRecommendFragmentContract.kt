/*
 * Declares the contract for the recommended-groups screen: the presenter loads numbered pages, by
 * pull-down refresh or pull-up paging. The view receives either the list or an error, with flags
 * telling whether it was the first page and whether a pull-down caused it.
 */
package com.obrovan.wireless.group.recommend

import com.sybevik.jianshu.common.mvp.MvpPresenter
import com.sybevik.jianshu.common.mvp.MvpView
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel

class GroupRecommendFragmentContract {

    interface IGroupRecommendView : MvpView {

        fun displayRecommendGroupData(
            listData: List<GroupRecommendModel>?,
            firstLoad: Boolean,
            isPullDown: Boolean
        )

        fun displayRequestJoinedErrorView()

        fun displayRequestRecommendErrorView(firstLoad: Boolean)

        fun showLoadingProgress()

        fun hideLoadingProgress()
    }

    interface IGroupRecommendPresenter : MvpPresenter<IGroupRecommendView> {
        fun loadRecommendGroupData(pageIndex: Int, isPullDown: Boolean)
        fun pullDown2loadData()
        fun pullUp2loadData(nextPage: Int)
    }
}
