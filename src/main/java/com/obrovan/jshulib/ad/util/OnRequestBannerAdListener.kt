/*
 * Outcome of a banner ad request: one nullable entity or an error.
 */
package com.obrovan.jshulib.ad.util

import com.sybevik.jianshu.core.http.models.ad.IADEntity

interface OnRequestBannerAdListener {
    fun onSuccess(response: IADEntity?)

    fun onError(errorCode: Int, errorMsg: String?)
}
