package com.sybevik.jianshu.ui.login.normal.service

import android.app.Activity
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.ui.login.normal.contract.QQLoginApi

/**
 * Signs in to the app's server with a QQ openid and access token (the SNS sign-in, provider
 * qq_connect).
 */
object QQLoginService {

    fun login(activity: Activity?, expiresIn: Int, openid: String?, accessToken: String?,
              extraParams: Map<String, String>?, callback: QQLoginApi.LoginCallback?) {
        val params = HashMap<String, String>()
        params["provider"] = "qq_connect"
        params["uid"] = openid ?: ""
        params["access_token"] = accessToken ?: ""
        params["expires_in"] = expiresIn.toString()
        extraParams?.let { params.putAll(it) }
        ApiManager.getInstance().getUserRecords(params, object : DefaultHttpCallback<UserRB>() {
            override fun onSuccess(user: UserRB?) {
                if (user != null) callback?.onSuccess(user) else callback?.onFailure()
            }

            override fun onFailure(errorCode: Int, errorMessage: String?) {
                super.onFailure(errorCode, errorMessage)
                callback?.onFailure()
            }
        })
    }
}
