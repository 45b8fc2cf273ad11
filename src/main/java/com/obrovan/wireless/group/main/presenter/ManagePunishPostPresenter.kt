/*
 * Loads punished posts for groupId one page per call and hands each result to the attached view.
 * Rows show an action button but no avatar.
 */
package com.obrovan.wireless.group.main.presenter

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.GroupApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.group.post.PunishPostModel

class ManagePunishPostPresenter : ManagePunishListContract.Presenter {

    private var mView: ManagePunishListContract.View? = null

    /**
     * Must be set before loading; a null value is sent as -1, the same as the default.
     */
    var groupId: Long? = -1

    override fun loadPunishList(page: Int) {
        // Page 1 sends no cursor; any other page asks the view for its max id. With no view
        // attached, every page sends null, just like page 1.
        val maxId: Long? = when (page) {
            1 -> null
            else -> mView?.getMaxId()
        }
        HttpClientManager.getDefaultRetrofit().create(GroupApiService::class.java)
                .getPunishPosts(groupId
                        ?: -1, maxId, null, 15)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<List<PunishPostModel>>() {
                    override fun onSuccess(t: List<PunishPostModel>?) {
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

    override fun isItemShowAvatar() = false
}
