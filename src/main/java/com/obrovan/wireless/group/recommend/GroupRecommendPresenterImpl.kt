/*
 * Implements the recommended-groups presenter. Each load asks for one page of 15 groups and
 * forwards the result to the attached view. pullDown2loadData always reloads page 1, while
 * pullUp2loadData loads the page it is given. Only page 1 counts as a first load and shows the
 * loading progress. Every view call uses a safe call, so nothing is shown when no view is
 * attached.
 */
package com.obrovan.wireless.group.recommend

import com.sybevik.jianshu.common.mvp.BasePresenter
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel

class GroupRecommendPresenterImpl
    : BasePresenter<GroupRecommendFragmentContract.IGroupRecommendView>(),
        GroupRecommendFragmentContract.IGroupRecommendPresenter {

    override fun loadRecommendGroupData(pageIndex: Int, isPullDown: Boolean) {
        // Page 1 gives firstLoad true and shows progress; a pull-up to page 2 gives false and
        // shows none.
        val firstLoad = pageIndex == 1

        if (firstLoad) {
            view?.showLoadingProgress()
        }
        HttpClientManager.getDefaultRetrofit()
            .create(GroupApiService::class.java)
            .requestGroupRecommendDate(pageIndex, 15)
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<List<GroupRecommendModel>>() {

                // Hides progress on completion for every page, including pages that never showed
                // it.
                override fun onComplete() {
                    view?.hideLoadingProgress()
                }

                override fun onError(e: Throwable) {
                    view?.hideLoadingProgress()
                    // firstLoad tells the view whether the failed request was the first page.
                    view?.displayRequestRecommendErrorView(firstLoad)
                }

                override fun onSuccess(joinedList: List<GroupRecommendModel>?) {
                    view?.displayRecommendGroupData(joinedList, firstLoad, isPullDown)
                }
            })
    }

    override fun pullDown2loadData() {
        loadRecommendGroupData(1, true)
    }

    override fun pullUp2loadData(nextPage: Int) {
        loadRecommendGroupData(nextPage, false)
    }

    private var mAdapter: GroupRecommendAdapter? = null

    fun setAdapter(adapter: GroupRecommendAdapter?) {
        mAdapter = adapter
    }
}
