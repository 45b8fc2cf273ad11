/*
 * Contract for interstitial ads, which are requested and shown with an activity and a trace event.
 * Unlike the other ad types, the request listener here is non-null.
 */
package com.obrovan.jshulib.ad.base

import android.app.Activity
import com.sybevik.jianshu.core.http.models.TraceEventMessage
import com.obrovan.jshulib.ad.util.OnInterstitialAdRequestListener

interface IInterstitialAd {
    fun requestInterstitialAd(activity: Activity?,traceEvent: TraceEventMessage?,listener: OnInterstitialAdRequestListener)
    fun showInterstitialAd(activity: Activity?,traceEvent: TraceEventMessage?)
    fun destroy()
}
