/*
 * Loads one page of recommended users, collections or books for a detail screen, and the view's
 * type decides which request is made. Each request shows refresh progress first and hides it when
 * the call completes. A successful page goes to the matching display method, while a null result
 * or an empty first page shows the empty view. Ids from every page received build up in one string
 * that is sent with later requests as seen_ids, so the same instance must serve all page loads to
 * keep that history.
 */
package com.obrovan.jshulib.flow.ui.presenter

import android.text.TextUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItem
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemBook
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemCollection
import com.sybevik.jianshu.core.http.models.flow.FlowRecommendItemUser
import com.sybevik.jianshu.ui.discovery.pluginview.flowrecommenddetail.FlowRecommendDetailActivity

class FlowRecommendDetailPresenter(val view: FlowRecommendDetailActivity) : FlowRecommendDetailContact.Presenter {

    /**
     * Holds every item id received so far, each followed by a comma, and is never cleared; after
     * ids 7 and 9 it reads "7,9,".
     */
    private val seedIds = StringBuilder()

    override fun requestRecommendList(page: Int) {
        view.showRefreshProgress()
        val options = HashMap<String, String>()
        options["count"] = 15.toString()
        // The first request has received nothing yet, so it carries no seen_ids parameter.
        if (!TextUtils.isEmpty(seedIds)) {
            options["seen_ids"] = seedIds.toString()
        }
        // Type 1 requests users, 2 requests collections and 3 requests books; any other value
        // sends no request.
        when (view.type) {
            1 -> ApiManager.getInstance().getRecommendUsers(options, object : DefaultHttpCallback<List<FlowRecommendItem<FlowRecommendItemUser>>>() {
                override fun onCompleted() {
                    view.hideRefreshProgress()
                }

                override fun onSuccess(model: List<FlowRecommendItem<FlowRecommendItemUser>>?) {
                    // Because && binds tighter than ||, this reads as null or (empty and page 1).
                    // An empty list on page 2 goes to the else branch, appends nothing and is
                    // displayed as an empty page.
                    if (model == null || model.isEmpty() && page == 1) {
                        view.showEmptyView()
                    } else {
                        for (item in model) {
                            seedIds.append(item.item.id)
                            seedIds.append(",")
                        }
                        view.displayUsers(page, model)
                    }
                }
            })
            2 -> ApiManager.getInstance().getRecommendCollections(options, object : DefaultHttpCallback<List<FlowRecommendItem<FlowRecommendItemCollection>>>() {
                override fun onCompleted() {
                    view.hideRefreshProgress()
                }

                override fun onSuccess(model: List<FlowRecommendItem<FlowRecommendItemCollection>>?) {
                    if (model == null || model.isEmpty() && page == 1) {
                        view.showEmptyView()
                    } else {
                        for (item in model) {
                            seedIds.append(item.item.id)
                            seedIds.append(",")
                        }
                        view.displayCollections(page, model)
                    }
                }
            })
            3 -> ApiManager.getInstance().getRecommendBooks(options, object : DefaultHttpCallback<List<FlowRecommendItem<FlowRecommendItemBook>>>() {
                override fun onCompleted() {
                    view.hideRefreshProgress()
                }

                override fun onSuccess(model: List<FlowRecommendItem<FlowRecommendItemBook>>?) {
                    if (model == null || model.isEmpty() && page == 1) {
                        view.showEmptyView()
                    } else {
                        for (item in model) {
                            seedIds.append(item.item.id)
                            seedIds.append(",")
                        }
                        view.displaySerials(page, model)
                    }
                }
            })
        }
    }

    override fun start() {
        requestRecommendList(1)
    }

}
