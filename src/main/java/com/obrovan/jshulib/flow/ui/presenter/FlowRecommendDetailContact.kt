/*
 * Defines the contract between the recommendation detail screen and its presenter. The presenter
 * pages through recommendations, and the view reports its kind through type and receives users,
 * collections or serials with the page number, between refresh progress calls.
 */
package com.obrovan.jshulib.flow.ui.presenter

import com.sybevik.jianshu.common.mvp2.BasePresenter
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemBook
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemCollection
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser

class FlowRecommendDetailContact {

    interface Presenter : BasePresenter {
        fun requestRecommendList(page: Int)
    }

    interface View {

        /**
         * Decides which recommendation request the presenter makes.
         */
        val type: Int

        fun displayUsers(page: Int, items: List<FlowRecommendItem<FlowRecommendItemUser>>)

        fun displayCollections(page: Int, items: List<FlowRecommendItem<FlowRecommendItemCollection>>)

        fun displaySerials(page: Int, items: List<FlowRecommendItem<FlowRecommendItemBook>>)

        fun showRefreshProgress()

        fun hideRefreshProgress()
    }
}
