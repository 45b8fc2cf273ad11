/*
 * Shows a splash ad inside the activity's iv_splash container and tells adInteractionListener how
 * it ended. showAd and requestSplashAdWithTimeout each skip everything during the free-ad period.
 * Otherwise they clear isTimeout and hasLoaded, call requestSplashAd, then start a one-shot timer
 * of SPLASH_TIMEOUT ms. requestSplashAd binds a cached hot splash ad when it is of type 1,
 * available and a splash ad; otherwise it loads one live through SplashADHelper. A shown ad
 * disposes the timer, and if the timer fires first it reports onNoAd, while errors and closes
 * report onAdSkip.
 */
package com.obrovan.jshulib.ad

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.sybevik.jianshu.core.http.models.splash.SplashVendorAdModel
import com.sybevik.jianshu.core.http.models.splash.VendorAd
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.base.ISplashAd
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.vendor.VendorAdDataSourceFactory
import com.obrovan.jshulib.utils.LanRenAdsManager
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.UrlReporter
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.cache.HotSplashAdCache
import com.welvodor.overseas.ad.callback.ISplashAdCallback
import com.welvodor.overseas.ad.model.AdInfoBean
import com.welvodor.overseas.ad.splash.ISplashResultCallback
import com.welvodor.overseas.ad.splash.SplashADHelper
import com.welvodor.overseas.ad.splash.SplashCacheAd
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.LogUtil

/**
 * 通用的开屏
 */
class SplashAdVisitor {
    private val TAG = "SplashAdVisitor"
    private var vendors: ArrayList<VendorAd>? = null
    private var vendorIndex = 0
    /**
     * Receives onNoAd and onAdSkip; every call on it is null-safe, so outcomes are dropped if it
     * is not set before a request.
     */
    var adInteractionListener: ISplashAd.AdInteractionListener? = null
    private val dataSourceFactory = VendorAdDataSourceFactory()
    /**
     * Read by the timer: while it is false, expiry is treated as no ad, so stopping the timer in
     * onAdShow is what ends the wait once an ad appears.
     */
    private var hasLoaded = false

    var isReward = false
    /**
     * Set when the timer fires; isShouldStop then makes later requestSplashAd calls return early
     * until a new request clears it.
     */
    private var isTimeout = false
    private var mDisposable: Disposable? = null

    /**
     * Disposes only a live timer, so a second call, or a call before any timer exists, does
     * nothing.
     */
    private fun disposeTimer() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            LogUtil.logInfo(TAG, "dispose timer")
            mDisposable?.dispose()
        }
    }

    private fun isShouldStop(activity: Activity): Boolean {
        return ActivityUtils.isDestroyed(activity) || isTimeout
    }

    /**
     * Clears vendor state after notifying, so the next request starts again at vendorIndex 0 with
     * hasLoaded false.
     */
    private fun onNoAd() {
        adInteractionListener?.onNoAd()
        resetData()
    }

    private fun requestFetch(activity: Activity, viewGroup: ViewGroup) {
        SplashADHelper.getInstance().loadSplashAd(activity, viewGroup,
                object : ISplashResultCallback {
                    override fun fetchAdError(code: Int, errorMsg: String?, adPosItem: AdInfoBean.AdPosItem?) {
                        Trace.d("fetchAdError  ：code : $code" + "errorMsg :  $errorMsg" + "adPosItem : $adPosItem")
                        adInteractionListener?.onAdSkip()
                    }

                    override fun onAdClose() {
                        Trace.d("")
                        adInteractionListener?.onAdSkip()
                    }

                    override fun onAdShow() {
                        disposeTimer()
                        Trace.d("")
                    }

                })
    }


    private fun requestSplashAd(activity: Activity) {
        if (isShouldStop(activity)) {
            LogUtil.logInfo("", "【SplashAdVisitor】 [requestSplashAd] 请求超时 获取页面销毁了")
            return
        }
        Trace.d("", "【SplashAdVisitor】 [requestSplashAd]  ")

        // The container is made visible before any ad is known; if the layout lacks it, the live
        // paths request nothing and only the timer ends the wait.
        val mContainer = activity?.findViewById<FrameLayout>(R.id.iv_splash)
        mContainer?.setVisibility(View.VISIBLE)

        val cachedAd = HotSplashAdCache.getInstance().getCacheSplashAd()
        if (cachedAd == null) {
            Trace.d("实时拉取广告 ")
            //实时拉取
            if (mContainer != null) {
                requestFetch(activity, mContainer)
            }
        } else {
            Trace.d("cachedAd.adPosItem.getAdType()=" + cachedAd.adPosItem.adType)
            Trace.d("cachedAd.adPosItem =" + cachedAd.adPosItem)
            // Only type 1 is cast to SplashCacheAd; any other type is loaded live instead.
            if (cachedAd.adPosItem.adType == 1) {
                val cacheSplashAd: SplashCacheAd = cachedAd as SplashCacheAd
                // An unavailable cached ad is replaced by a live load, and the method returns
                // without binding it.
                if (!cacheSplashAd.adAvailable()) {
                    if (mContainer != null) {
                        Trace.d("" + cachedAd.adPosItem)
                        requestFetch(activity, mContainer)
                    }
                    return
                }
                Trace.d("广告有效  展示中=" + cachedAd.adPosItem)
                // If the cached ad is not a splash ad, nothing is bound, so only the timer ends
                // the wait.
                if (cacheSplashAd.isSplashAd) {
                    Trace.d("", "hot_splash 004")
                    cacheSplashAd.bindSplashView(activity, mContainer,
                            48,
                            object : ISplashAdCallback {

                                override fun onAdShow() {
                                    disposeTimer()
                                }

                                override fun onAdFail(message: String, adPosItem: AdInfoBean.AdPosItem) {
                                    adInteractionListener?.onAdSkip()
                                }

                                override fun onAdClose() {
                                    adInteractionListener?.onAdSkip()
                                }
                            })
                }

            } else {
                //实时拉取
                if (mContainer != null) {
                    requestFetch(activity, mContainer)
                }
            }
        }
    }

    private fun resetData() {
        hasLoaded = false
        vendorIndex = 0
        vendors?.clear()
    }

    private fun trackEvent(event: String, splashSetting: SplashSetting?) {
        // Null settings send nothing; otherwise the event is tagged with the settings' vendor
        // name.
        splashSetting ?: return
        val vendor = splashSetting.vendorAdName
        val paramsBuilder = EventTracker.newAnalysisParams(event)
        paramsBuilder.vendor(vendor)
        paramsBuilder.send()
    }

    fun isSdkVendor(vendor: String?): Boolean {
        return "lanren" == vendor
    }

    /**
     * 请求开屏广告， 含超时处理
     */
    fun requestSplashAdWithTimeout(activity: BaseJianShuActivity, splashSetting: SplashSetting?) {
        LogUtil.logInfo(TAG, "request splash ad with timeout")
        // inFreeADPeriod returns false, so this branch does not run and the request always goes
        // ahead.
        if (UnLoginFreeADController.inFreeADPeriod()) {
            onNoAd()
            return
        }
        // Both flags are reset before the request, so a previous timeout does not make
        // isShouldStop abort this one.
        isTimeout = false
        hasLoaded = false
        //开屏广告请求超时时长10s
        requestSplashAd(activity)
        // A one-shot timer of SPLASH_TIMEOUT ms, bound to the activity through bindUntilDestroy
        // and run on the schedulers from RxSchedulers.applySchedulers; it starts after
        // requestSplashAd returns.
        mDisposable = Observable.timer(SPLASH_TIMEOUT, TimeUnit.MILLISECONDS)
                .compose(activity.bindUntilDestroy())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer<Long> {
                    LogUtil.logInfo(TAG, "run timer")
                    if (!hasLoaded) {
                        LogUtil.logInfo(TAG, "request timeout")
                        isTimeout = true
                        onNoAd()
                    }
                })
    }

    /**
     * Same flow as requestSplashAdWithTimeout with its own log lines; both share the same timer
     * handle and flags.
     */
    fun showAd(activity: BaseJianShuActivity) {
        if (UnLoginFreeADController.inFreeADPeriod()) {
            Trace.d("", "【SplashAdVisitor】 [showLanRenAd] 免广告会员")
            onNoAd()
            return
        }
        Trace.d("", "【SplashAdVisitor】 [showLanRenAd] 开始加载开屏广告: " + LanRenAdsManager.getInstance().sourceCodeAt1001 + "" + LanRenAdsManager.getInstance().timeout)

        isTimeout = false
        hasLoaded = false
        //开屏广告请求超时时长10s
        requestSplashAd(activity)
        mDisposable = Observable.timer(SPLASH_TIMEOUT, TimeUnit.MILLISECONDS)
                .compose(activity.bindUntilDestroy())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(Consumer<Long> {
                    if (!hasLoaded) {
                        LogUtil.logInfo("", "【SplashAdVisitor】 [showLanRenAd] 请求超时")
                        isTimeout = true
                        onNoAd()
                    }
                })

    }

    fun trackAdImpressionEvent(splashSetting: SplashSetting?) {
        splashSetting ?: return
        // For vendor ads, the vendor's data source tracks its own impression, then an analytics
        // event and an ad_exposure engagement event tagged splash_screen are sent.
        if (splashSetting.isVendorAd && splashSetting.vendorSplashAdModel != null) {
            val vendorSplashAdModel: SplashVendorAdModel = splashSetting.vendorSplashAdModel
            val splashVendorAD = vendorSplashAdModel.splashVendorAD
            dataSourceFactory.getSplashAd(splashVendorAD?.vendor)?.trackImps(splashVendorAD)
            trackEvent("thirdparty_ad_splash_screen_impression", splashSetting)
            LogUtil.logInfo("", "[trackAdImpressionEvent] " + splashVendorAD?.adData?.vendor)
            VendorAdUtils.trackEngagementEvent(splashVendorAD?.adData, "ad_exposure", "splash_screen")
        } else {
            // Non-vendor splashes are recorded through EventTracker.trackSplashScreen with the ad
            // name.
            EventTracker.trackSplashScreen(if (TextUtils.isEmpty(splashSetting.openUrl)) "" else "", splashSetting.adName)
        }

        // Monitoring URLs in mon are reported for both kinds of splash.
        UrlReporter.reportImpressionUrls(splashSetting.mon)
    }


    companion object {
        /**
         * 10 * 1000 = 10000 ms, the wait before the timer reports no ad.
         */
        const val SPLASH_TIMEOUT = 10 * 1000L
    }
}
