/*
 * MVP contract for the recommended-collection list: the presenter is asked for a page, and the
 * view receives success or failure tagged with that same page number, plus refresh-progress and
 * follow-count hooks.
 */
package com.sybevik.jianshu.ui.home.main.follow.allfollow.recommendcollection

import com.sybevik.jianshu.common.mvp2.BasePresenter
import com.sybevik.jianshu.common.mvp2.BaseView
import com.sybevik.jianshu.core.http.models.HomeRecommendCollectionRsp

interface HomeRecommendCollectionContact {

    interface View : BaseView<HomeRecommendCollectionContact.Presenter> {

        /**
         * collectionList may be null, so implementations must handle null as well as an empty
         * list.
         */
        fun onRequestCollectionListSuccess(page: Int, collectionList: List<HomeRecommendCollectionRsp>?)

        fun onRequestCollectionListFailed(page: Int)

        /**
         * 显示下拉刷新
         */
        fun showRefreshProgress()

        /**
         * 隐藏下拉刷新
         */
        fun hideRefreshProgress()

        /**
         * 计算关注/已关注的个数
         */
        fun calculateFollowCollectionCount(isSubscribe: Boolean)

    }

    interface Presenter : BasePresenter {

        /**
         * The page number passed here comes back in the view callbacks.
         */
        fun requestCollectionList(page: Int)

    }
}
