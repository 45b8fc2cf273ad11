/*
 * Presenter for the group square page: each load method sends one network request and hands the
 * result to the view contract. Both banner loads are bound to the view's fragment lifecycle and
 * report only on success. The info-flow load tags pure-ad items with tracking data before they are
 * displayed, and shows a failure view on error. Refresh and load-more both send the sids of
 * everything already in the view's adapter as a comma-joined seen-id list.
 */
package com.obrovan.wireless.group.home.presenter

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.BannerRB
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.sybevik.jianshu.core.http.models.flow.IFlowID
import com.sybevik.jianshu.core.user.UserManager
import com.obrovan.wireless.group.home.contract.GroupHomeSquareFragmentContract

import jianshu.foundation.util.ParseUtil2

open class GroupCenterDiscoverPresenter : GroupHomeSquareFragmentContract.IGroupHomeSquareFragmentPresenter {

    /**
     * The view must also be a BaseJianShuFragment, because both banner loads cast it with as,
     * which throws ClassCastException otherwise.
     */
    var view: GroupHomeSquareFragmentContract.IGroupHomeSquareFragmentView

    constructor(view: GroupHomeSquareFragmentContract.IGroupHomeSquareFragmentView) {
        this.view = view
    }

    override fun loadBigBanners() {
        HttpClientManager.getApiService().getBanners("group", true, "0")
                .compose(HttpClientManager.wrapResponse<List<BannerRB>>())
                .compose((view as BaseJianShuFragment).bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<BannerRB>>() {
                    // Errors go only to the base observer, so the view gets no call when the
                    // banner request fails.
                    override fun onSuccess(bigBanners: List<BannerRB>?) {
                        view.displayBigBannerData(bigBanners)
                    }
                })
    }

    override fun loadSmallBanners() {
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .getGroupDiscoverSmallBanner()
                .compose(HttpClientManager.wrapResponse<List<GroupCenterTopicBannerModel>>())
                .compose((view as BaseJianShuFragment).bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<List<GroupCenterTopicBannerModel>>() {
                    override fun onSuccess(smallBanners: List<GroupCenterTopicBannerModel>?) {
                        view.displaySmallBannerData(smallBanners)
                    }
                })
    }

    override fun refresh() {
        loadInfoFlowData(true)
    }

    override fun loadMore() {
        loadInfoFlowData(false)
    }

    //region 拉取首页信息流数据
    /**
     * 拉取首页信息流数据
     * @param isRefresh         是否是用户主动下拉刷新
     */
    private fun loadInfoFlowData(isRefresh: Boolean) {
        // Built from the adapter's current items before the request is sent, so the server gets
        // whatever is on screen at call time, for a refresh and for an append alike.
        val lastSeenIds = getSeenIds(isRefresh)
        HttpClientManager.getDefaultRetrofit()
                .create(GroupApiService::class.java)
                .getGroupSquareInfoFlow(lastSeenIds)
                .compose(HttpClientManager.wrapResponse<List<Flow>>())
                .subscribe(object : BaseResponseObserver<List<Flow>>() {
                    override fun onSuccess(list: List<Flow>?) {
                        // Tagging runs before display, so the items the view receives already
                        // carry their placement and batch data.
                        fillUpStatisticsData(list, STAT_PLACEMENT)
                        view.displayGroupFeedsData(list, isRefresh)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        view.showFailedView()
                    }
                })
    }
    //endregion

    //region 数据统计
    protected fun fillUpStatisticsData(flows: List<Flow>?, placement: String) {
        flows ?: return
        //确保一次刷新中占位符一致
        val batchId = ParseUtil2.randomUuid()
        for (flow in flows) {
            //只处理纯广告（包含广告的pick属于混排，不在此处处理）
            if (flow.flowObject?.isOnlyPropsInMon != true || flow.mon == null) {
                continue
            }

            val flowData = flow.flowObject.data
            if (flowData is IFlowID) {
                // A missing flow id still produces a uuid, equal to the placement alone.
                val flowId = flowData.flowId ?: ""
                flow.mon.uuid = placement + flowId
            }

            flow.mon.tracking_data?.let {
                it.batch_id = batchId
                // 默认登录用户
                val su = UserManager.getInstance()
                it.user_id = su.currentUserId.toString()
                it.placement = placement
            }

        }
    }
    //endregion

    protected fun getSeenIds(isRefresh: Boolean): String? {
        var seenIds = ""
        view.getInfoFlowAdapter()?.allItems?.let { flows ->
            val size = flows.size
            var index = 0
            for (item in flows) {
                val flowItem = item as Flow

                if (flowItem.flowObject.isGroupListCardList) {
                    seenIds += flowItem.flowObject?.groupListCardList?.sid ?: ""
                } else if (flowItem.flowObject.isPostInSquare) {
                    seenIds += flowItem.flowObject?.flowPostInSquare?.sid ?: ""
                } else if (flowItem.flowObject.isGroupTopicList) {
                    seenIds += flowItem.flowObject?.groupTopicListModel?.sid ?: ""
                } else if (flowItem.flowObject.isGroupTopicCard) {
                    seenIds += flowItem.flowObject?.groupTopic?.sid ?: ""
                } else if (flowItem.flowObject.isGroupCardList) {
                    seenIds += flowItem.flowObject?.groupCardListModel?.sid ?: ""
                }

                // The comma follows every item except the last, so the list has no trailing
                // separator.
                if (index < size - 1) {
                    seenIds += ","
                }
                index++
            }
        }
        return seenIds
    }

    companion object {
        /**
         * Serves both as the uuid prefix and as the tracking placement for items loaded on this
         * page.
         */
        protected const val STAT_PLACEMENT = "group_square:page"
    }

}
