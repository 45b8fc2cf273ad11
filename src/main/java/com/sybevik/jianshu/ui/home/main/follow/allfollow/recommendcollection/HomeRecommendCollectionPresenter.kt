/*
 * Loads recommended collections for HomeRecommendCollectionFragment in batches of 15 and reports
 * progress and results back to it. Paging is driven by the ids already received rather than by the
 * page number. A generation counter discards successful responses that belong to requests made
 * before the last restart.
 */
package com.sybevik.jianshu.ui.home.main.follow.allfollow.recommendcollection

import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.HomeRecommendCollectionRsp

class HomeRecommendCollectionPresenter(val view: HomeRecommendCollectionFragment) : HomeRecommendCollectionContact.Presenter {
    /**
     * Comma-separated ids of every item received since the last start, with a trailing comma; for
     * example, "7,9," after items 7 and 9.
     */
    private val seedIds = StringBuilder()

    /**
     * Incremented on each start. A response is applied only when its captured value still matches.
     */
    private var generation = 0

    override fun start() {
        seedIds.setLength(0);
        generation++
        requestCollectionList(1)
    }

    override fun requestCollectionList(page: Int) {
        if (page == 1) {
            view.showRefreshProgress()
        }

        val map = HashMap<String, String>()
        map["count"] = 15.toString()
        // The page number is not sent; the request carries only the count and the ids already
        // received.
        map["seen_ids"] = seedIds.toString()
        // Captured per request so the callback can tell whether a start happened in the meantime.
        val requestGeneration = generation
        ApiManager.getInstance().getHomeCollections(map, object : DefaultHttpCallback<List<HomeRecommendCollectionRsp>>() {
            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
                view.onRequestCollectionListFailed(page)
            }

            override fun onSuccess(model: List<HomeRecommendCollectionRsp>?) {
                // A stale success from before a restart is dropped, so its ids and items do not
                // mix into the new list.
                if (requestGeneration != generation) {
                    return
                }
                model?.forEach {
                    seedIds.append(it.id)
                    seedIds.append(",")
                }
                view.onRequestCollectionListSuccess(page, model)
            }

            // Hides the spinner whenever the callback completes, with no generation check.
            override fun onCompleted() {
                view.hideRefreshProgress()
            }
        })
    }
}
