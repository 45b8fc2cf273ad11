/*
 * Defines the presenter and view contract for the group square feed screen. The presenter exposes
 * banner loading, refresh and paging calls, and the view receives nullable banner and feed lists,
 * a failure signal, and exposes its feed adapter.
 */
package com.obrovan.wireless.group.home.contract

import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.flow.BaseInfoFlowAdapter

class GroupHomeSquareFragmentContract {

    interface IGroupHomeSquareFragmentPresenter {
        fun loadSmallBanners()
        fun loadBigBanners()
        fun refresh()
        fun loadMore()
    }

    interface IGroupHomeSquareFragmentView {
        fun displaySmallBannerData(smallBanners: List<GroupCenterTopicBannerModel>?)
        fun displayBigBannerData(bigBanners: List<BannerRB>?)
        /**
         * isRefresh separates refresh results from paged ones; GroupCenterDiscoverFragment inserts
         * the former at the top and appends the latter.
         */
        fun displayGroupFeedsData(listData: List<Flow>?, isRefresh: Boolean)
        fun showFailedView()
        fun getInfoFlowAdapter(): BaseInfoFlowAdapter?
    }
}
