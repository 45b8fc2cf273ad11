/*
 * Sends the hobbies the user has selected to the server and reports the result to the caller
 * through a Boolean callback. When the context is a BaseJianShuActivity, the request is bound to
 * that activity's lifecycle.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.presenter

import android.content.Context
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.HobbyModel

class FriendByInterestPresenter(var mContext: Context) {
    /**
     * Null when mContext is not a BaseJianShuActivity.
     */
    var mActivity: BaseJianShuActivity? = mContext as? BaseJianShuActivity

    /**
     * 调用接口上传当前用户的兴趣爱好
     */
    fun uploadUserInterests(hobbyModels: List<HobbyModel>?, listener: (success: Boolean) -> Unit = {}) {
        // Keeps only the models whose selected is exactly true, turns a null key into an empty
        // string, and sends an empty list for null input. For example, keys a (selected), b (not
        // selected) and null (selected) give ["a", ""].
        val selectedHobbilList = hobbyModels?.filter { it.selected == true }?.map { it.key ?: "" } ?: ArrayList()
        HttpClientManager.getApiService()
                .uploadUserInterests(selectedHobbilList)
                .compose(mActivity?.bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<Any>() {
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        // The base class handles the error first, and then the listener receives
                        // false.
                        super.onError(errorCode, errorMsg, errorList)
                        listener.invoke(false)
                    }

                    // The response body is ignored, and only success is reported.
                    override fun onSuccess(models: Any?) {
                        listener.invoke(true)
                    }
                })

    }

}
