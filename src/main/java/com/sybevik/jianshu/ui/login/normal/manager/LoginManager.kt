package com.sybevik.jianshu.ui.login.normal.manager

import android.app.Activity
import android.app.AlertDialog
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.jslogin.R
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks

/**
 * Password sign-in and the "forgot password" choices shared by the login screens.
 */
object LoginManager {

    /**
     * Signs in with an account (phone or email) and password. countryIsoCode is not sent: the
     * sign-in request has no field for it.
     */
    fun loginWithPassword(activity: Activity?, countryIsoCode: String?, account: String?, password: String?,
                          callback: LoginCallbacks.LoginResultCallback?) {
        val model = SendAccountWithGeetestReqModel()
        model.sign_in_name = account
        model.password = password
        HttpClientManager.getApiService()
                .signIn(model)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<UserRB>() {
                    override fun onSuccess(user: UserRB?) {
                        if (user == null) {
                            callback?.onFailure()
                            callback?.onFinished(false)
                            return
                        }
                        callback?.onSuccess(user)
                        callback?.onFinished(true)
                    }

                    override fun onError(errorCode: Int, errorMessage: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMessage, errorList)
                        callback?.onFailure()
                        callback?.onFinished(false)
                    }
                })
    }

    /**
     * Offers "find back the password" (0) and "log in with a phone code" (1).
     */
    fun showSelectionDialog(activity: Activity?, callback: LoginCallbacks.SelectionCallback?) {
        if (activity == null || activity.isFinishing) return
        val items = arrayOf(activity.getString(R.string.forget_password), activity.getString(R.string.phone_code_login))
        AlertDialog.Builder(activity)
                .setItems(items) { dialog, which ->
                    dialog.dismiss()
                    callback?.onSelected(which)
                }
                .show()
    }
}
