/*
 * Contract for splash ads. loadSplashAd loads into a SplashSetting and reports through
 * OnRequestAdListener. showSplashAd displays it and reports show, click, skip, timeout, no-ad and
 * VIP events through AdInteractionListener. ADDataSource implements showing with
 * ApiVendorSplashView.
 */
package com.obrovan.jshulib.ad.base

import android.app.Activity
import android.view.View
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.obrovan.jshulib.ad.util.OnRequestAdListener

interface ISplashAd {

    fun showSplashAd(activity: Activity, splashSetting: SplashSetting?, isReward: Boolean, listener: ISplashAd.AdInteractionListener?)

    /**
     * 加载开屏广告
     */
    fun loadSplashAd(activity: Activity, splashSetting: SplashSetting?, listener: OnRequestAdListener?)

    interface AdInteractionListener {
        fun onAdClicked(view: View?, position: Int, vendor: String?)
        fun onAdShow(view: View?, position: Int, splashSetting: SplashSetting?)
        fun onNoAd()
        fun onAdTimeOver()
        fun onAdSkip()
        fun onStartVip()
    }
}
