/*
 * Outcome of a splash ad load: the nullable setting, or an error code.
 */
package com.obrovan.jshulib.ad.util

import com.sybevik.jianshu.core.http.models.splash.SplashSetting

interface OnRequestAdListener {
    fun onLoadSuccess(splashSetting: SplashSetting?)
    fun onError(errorCode: Int, errorMsg: String?)
}
