/*
 * Outcome of an interstitial ad request; error fields may be null.
 */
package com.obrovan.jshulib.ad.util

interface OnInterstitialAdRequestListener {

    fun onError(errorCode: Int?, errorMsg: String?)

    fun onSuccess()
}
