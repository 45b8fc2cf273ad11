/*
 * Loads the shield list page by page through a different API call than the blacklist uses. Before
 * handing each list to the view, it marks every returned user as blocking. Page 1 replaces the
 * list, and later pages are appended.
 */
package com.sybevik.jianshu.ui.user.settings.blacklist

import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.BlackListRequestModel
import com.sybevik.jianshu.core.http.models.CommonUser
import com.sybevik.jianshu.core.http.ApiManager
import com.obrovan.haruki.R

class ShieldPresenter(val view: BaseBlackContact.View) : BaseBlackContact.Presenter {
    /**
     * Gives an empty string when the view has no context, so the fragment then adds no header.
     */
    override val headerText: String
        get() = view.getContext()?.getString(R.string.shield_message).orEmpty()

    override fun requestData() {
        val model = BlackListRequestModel()
        model.page = 1
        model.count = 15
        ApiManager.getInstance()._getBlackListByModel(model, object : DefaultHttpCallback<List<CommonUser>>() {
            override fun onSuccess(model: List<CommonUser>?) {
                // Flags users before display so the view receives them already marked; the list
                // objects are changed in place.
                initUserStatus(model)
                view.firstDisplayData(model)
            }

            override fun onCompleted() {
                // Only the page-1 request stops the refresh indicator.
                view.hideRefreshView()
            }
        })
    }

    /**
     * 将列表中的用户全部标记为已屏蔽
     */
    private fun initUserStatus(userList: List<CommonUser>?) {
        // A null list is left unchanged and reaches the view as null.
        if (userList != null) {
            for (user in userList) {
                user.is_blocking_user = true
            }
        }
    }

    override fun requestNextPage(model: BlackListRequestModel) {
        ApiManager.getInstance()._getBlackListByModel(model, object : DefaultHttpCallback<List<CommonUser>>() {
            override fun onSuccess(model: List<CommonUser>?) {
                // Later pages get the same marking as page 1, so appended users match the first
                // page.
                initUserStatus(model)
                view.displayData(model)
            }

            override fun onFailure(code: Int, msg: String) {
                // Runs the base failure handling first, then signals the load-more error to the
                // view.
                super.onFailure(code, msg)
                view.showLoadingMoreErrorView()
            }
        })
    }
}
