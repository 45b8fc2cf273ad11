package com.obrovan.jshulib.ad

/**
 * Outcome of InterstitialAdVisitor.requestInterstitialAd: showAd when the ad is shown, onComplete
 * after it, onError when no ad came.
 */
interface OnInterstitialListener {
    fun onComplete()
    fun onError()
    fun showAd()
}
