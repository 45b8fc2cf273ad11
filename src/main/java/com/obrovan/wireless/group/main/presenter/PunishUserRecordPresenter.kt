/*
 * Loads the log of user punishments for groupId page by page and passes each result to the view.
 * Rows show an avatar but no action button.
 */
package com.obrovan.wireless.group.main.presenter

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.group.PunishUserModel

class PunishUserRecordPresenter : ManagePunishListContract.Presenter {

    var mView: ManagePunishListContract.View? = null

    /**
     * Defaults to 0, not -1. Only a null value is replaced by -1 when the request is built, so an
     * id that is never set goes out as 0.
     */
    var groupId: Long? = 0

    override fun loadPunishList(page: Int) {
        // Page 1 sends no cursor. Later pages take it from the view, or send null if no view is
        // attached.
        val maxId: Long? = when (page) {
            1 -> null
            else -> mView?.getMaxId()
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getPunishUserLogs(groupId?: -1, maxId, null, 15)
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

    override fun isItemShowActionBtn() = false

    override fun isItemShowAvatar() = true
}
