/*
 * Sends a change to a push-notification switch to the server, and shows a progress dialog on the
 * given layout view while the request runs. An `isRequesting` flag lets only one request run at a
 * time. The caller's callback is wrapped in one that clears the flag and the dialog when the
 * request completes. On success the wrapper also marks the Activity result OK and shows a toast.
 * The switch state is sent as the name `on` or `off`, either with a content string or with a list
 * of ids.
 */
package com.sybevik.jianshu.ui.user.settings.notification.presenter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.ui.user.settings.notification.view.NotificationManagementItemLayout
import com.obrovan.haruki.R

class NotificationSettingPresenter(var mContext: Context?, var mLayoutView: BaseSettingLinearLayout?) {

    /**
     * Set to true before a request is sent and back to false in `onCompleted`. While it is true,
     * further calls return at once and never invoke the caller's callback.
     */
    private var isRequesting: Boolean = false

    fun showProgressDialog() {
        mLayoutView?.showProgressDialog()
    }

    fun hideProgressDialog() {
        mLayoutView?.hideProgressDialog()
    }

    fun requestPostPushWhiteList(isOn: Boolean, whiteList: List<Int>, callback: DefaultHttpCallback<Any>, inputValueInfo: Pair<Boolean, String>?) {
        if (isRequesting) {
            return
        }
        isRequesting = true
        showProgressDialog()
        val realCallback = object : DefaultHttpCallback<Any>() {
            override fun onCompleted() {
                super.onCompleted()
                isRequesting = false
                hideProgressDialog()
            }

            // `mContext` must be a non-null Activity at this point, or the cast on the next line
            // throws.
            override fun onSuccess(response: Any) {
                (mContext as Activity).setResult(Activity.RESULT_OK)
                callback.onSuccess(response)
                SafeToast.showShort(mContext, mContext?.getString(R.string.push_type_update))
            }

            override fun onFailure(errorCode: Int, errorMessage: String) {
                super.onFailure(errorCode, errorMessage)
                callback.onFailure(errorCode, errorMessage)
                hideProgressDialog()
            }
        }

        // Turns null or empty input into an empty string and replaces every hyphen with an
        // underscore. For example, "a-b-c" becomes "a_b_c".
        val getRealValue: (String?) -> String = {
            if (!TextUtils.isEmpty(it)) it?.replace("-", "_") ?: ""
            else ""
        }
        // `verifyContent` is used only when `inputValueInfo` is non-null and its first value is
        // true, and `whiteList` is then ignored. Every other case sends `whiteList` through
        // `updateStatusList`.
        if (inputValueInfo != null && inputValueInfo.first) {
            ApiManager.getInstance().verifyContent(getRealValue(inputValueInfo.second), (if (isOn) NotificationManagementItemLayout.SWITCH_STATE.on else NotificationManagementItemLayout.SWITCH_STATE.off).name, realCallback)
        } else {
            ApiManager.getInstance().updateStatusList((if (isOn) NotificationManagementItemLayout.SWITCH_STATE.on else NotificationManagementItemLayout.SWITCH_STATE.off).name, whiteList, realCallback)
        }
    }
}
