/*
 * Loads punished users for groupId page by page and pushes each page to the attached view. Its
 * rows show both an action button and an avatar.
 */
package com.obrovan.wireless.group.main.presenter

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.group.PunishUserModel

class ManagePunishUserPresenter : ManagePunishListContract.Presenter {

    /**
     * Set through setView. Until then, results and errors are dropped, because every callback goes
     * through a null-safe call.
     */
    private var mView: ManagePunishListContract.View? = null

    var groupId: Long? = -1

    override fun loadPunishList(page: Int) {
        val maxId: Long? = when (page) {
            1 -> null
            else -> mView?.getMaxId()
        }
        // The request is sent even when no view is attached, and a null groupId is sent as -1. The
        // page number is passed on to showManageList along with the result.
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getPunishUsers(groupId ?: -1, maxId, null, 15)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<PunishUserModel>>() {
                    override fun onSuccess(t: List<PunishUserModel>?) {
                        mView?.showManageList(page, t)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        mView?.onError()
                    }
                })
    }

    override fun setView(view: ManagePunishListContract.View) {
        mView = view
    }

    override fun isItemShowActionBtn() = true

    override fun isItemShowAvatar() = true
}
