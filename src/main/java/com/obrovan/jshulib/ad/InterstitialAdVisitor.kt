package com.obrovan.jshulib.ad

import android.app.Activity
import com.obrovan.jshulib.ad.util.OnInterstitialAdRequestListener
import com.obrovan.jshulib.ad.vendor.VendorAdDataSourceFactory
import jianshu.foundation.util.LogUtil

/**
 * 插屏广告（兑换动作）: asks the "lanren" vendor for an interstitial of the given type
 * (InterstitialAdType) and shows it.
 */
class InterstitialAdVisitor {
    private val dataSourceFactory = VendorAdDataSourceFactory()

    fun requestInterstitialAd(activity: Activity?, type: Int, listener: OnInterstitialListener?) {
        LogUtil.i("LanRen", "\u3010InterstitialAdVisitor\u3011 [requestInterstitialAd] type: $type")
        val ad = dataSourceFactory.getInterstitialAd("lanren")
        if (ad == null) {
            listener?.onError()
            return
        }
        ad.requestInterstitialAd(activity, null, object : OnInterstitialAdRequestListener {
            override fun onError(errorCode: Int?, errorMsg: String?) {
                listener?.onError()
            }

            override fun onSuccess() {
                listener?.showAd()
                ad.showInterstitialAd(activity, null)
                listener?.onComplete()
            }
        })
    }
}
