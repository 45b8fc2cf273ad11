/*
 * Loads the blacklist from the API page by page and pushes the results to the view. Page 1
 * replaces the list, and later pages are appended.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.BlackListRequestModel
import com.sybevik.jianshu.core.http.models.CommonUser
import com.sybevik.jianshu.core.http.ApiManager
import com.obrovan.haruki.R

class BlackPresenter(val view: BaseBlackContact.View) : BaseBlackContact.Presenter {
    /**
     * Resolves the text on each read and gives an empty string when the view has no context.
     */
    override val headerText: String
        get() = view.getContext()?.getString(R.string.black_list_message).orEmpty()

    override fun requestData() {
        val model = BlackListRequestModel()
        model.page = 1
        model.count = 15
        ApiManager.getInstance()._getBlackList(model, object : DefaultHttpCallback<List<CommonUser>>() {
            // Only the page-1 request stops the refresh indicator; next-page requests never touch
            // it.
            override fun onCompleted() {
                view.hideRefreshView()
            }

            override fun onSuccess(model: List<CommonUser>?) {
                view.firstDisplayData(model)
            }
        })
    }

    override fun requestNextPage(model: BlackListRequestModel) {
        ApiManager.getInstance()._getBlackList(model, object : DefaultHttpCallback<List<CommonUser>>() {
            override fun onFailure(code: Int, msg: String) {
                // Keeps the base failure handling, then tells the view that loading more failed.
                super.onFailure(code, msg)
                view.showLoadingMoreErrorView()
            }

            override fun onSuccess(model: List<CommonUser>?) {
                view.displayData(model)
            }
        })
    }
}
