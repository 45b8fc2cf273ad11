package com.obrovan.wireless.login.features.onelogin

import android.content.Context
import jianshu.foundation.callback.SingleCallback

/**
 * One-click login by the SIM's number, through the Geetest OneLogin SDK. That SDK is not in this
 * build (only a stand-in for dismissing its screen), so no token can be pre-fetched: the callback
 * always hears that pre-fetching failed, and the caller opens the normal login screen.
 */
class OneLoginManager(private val context: Context?) {

    fun preGetToken(callback: SingleCallback<Boolean>) {
        callback.onCallback(true)
    }
}
