/*
 * Base class for ad vendor sources that covers feed, splash and banner ads. Tracking methods pass
 * one tracker field of a VendorAdModel to VendorAdUtils.track. openAd routes a click by ad type
 * and then fires the click tracker, with optional de-duplication through a caller-owned list.
 * showSplashAd sends splash taps into openAd. Subclasses supply vendor(), requestFlowAd,
 * loadSplashAd and fillSplashAdData, and may override the empty banner and download defaults.
 */
package com.obrovan.jshulib.ad.base

import android.app.Activity
import android.content.Context
import com.sybevik.jianshu.common.JSContextHolder
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.PackageUtils
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.obrovan.jshulib.ad.util.OnRequestBannerAdListener
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.ad.view.ApiVendorSplashView
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import java.io.File

abstract class ADDataSource : IFlowAd, ISplashAd, IBannerAd {

    /**
     * Banner requests do nothing by default and never call the listener, so a subclass must
     * override them to serve banners.
     */
    override fun requestMessageBannerAd(listener: OnRequestBannerAdListener?) {

    }

    override fun requestMyBannerAd(listener: OnRequestBannerAdListener?) {
    }

    override fun trackClick(vendorAdModel: VendorAdModel?) {
        // Each tracking method forwards a single tracker field, and a null model forwards null.
        VendorAdUtils.track(vendorAdModel?.clickTracker)
    }

    override fun trackDeepImps(vendorAdModel: VendorAdModel?) {
        VendorAdUtils.track(vendorAdModel?.deepTracker)
    }

    override fun trackImps(vendorAdModel: VendorAdModel?) {
        VendorAdUtils.track(vendorAdModel?.impTracker)
    }

    /**
     * This is a no-op default, yet openAd calls it for download ads, so those ads do nothing on
     * tap unless a subclass overrides it.
     */
    override fun downloadAD(context: Context, vendorAdModel: VendorAdModel?) {}

    /**
     * 下载的apk在外部缓存目录中的路径
     */
    fun getDownloadApkFilePathByFileName(name: String?): String {
        val context: Context = JSContextHolder.getContext()
        // For example, name "demo" gives "<external cache dir>/demo.apk". A null name or a null
        // cache dir is written into the text as null.
        return "${context.externalCacheDir?.toString()}${File.separator}$name.apk"
    }

    fun onErrorEvent(errorCode: Int) {
        // An Int code is reported as its decimal string.
        onErrorEvent(errorCode.toString())
    }

    fun onErrorEvent(error: String) {
        // Sends one analytics event tagged with this source's vendor() and a fixed source label,
        // so vendor() must work whenever errors are reported.
        EventTracker.newAnalysisParams("thirdparty_ad_api_error").apply {
            vendor(vendor())
            putParam("source", "信息流")
            putParam("error", error)
        }.send()
    }

    fun openAd(context: Context, vendorAdModel: VendorAdModel?) {
        // Passing no record list means the deep and click trackers fire on every call.
        openAd(context, vendorAdModel, null)
    }

    /**
     * 打开广告
     */
    fun openAd(context: Context, vendorAdModel: VendorAdModel?, trackRecords: MutableList<String>?) {
        if (vendorAdModel == null) {
            return
        }
        // A deep link opens the target app only if some app can handle the URI; otherwise the ad's
        // web link goes to the browser route.
        if (vendorAdModel.isDeepLink) {
            if (PackageUtils.canHandleUri(context, vendorAdModel.deepLink)) {
                PackageUtils.openUri(context, vendorAdModel.deepLink)
                // trackRecords works as a per-caller seen-set keyed by deepLinkId. For example,
                // two taps sharing one list fire the deep tracker once, because the second tap
                // finds the id already added.
                if (trackRecords != null) {
                    if (!trackRecords.contains(vendorAdModel.deepLinkId)) {
                        trackDeepImps(vendorAdModel)
                        trackRecords.add(vendorAdModel.deepLinkId)
                    }
                } else {
                    trackDeepImps(vendorAdModel)
                }
            } else {
                BusinessBus.post(context, "mainApps/startBrowser", vendorAdModel.link)
            }
        } else if (vendorAdModel.isLandingAD) {
            BusinessBus.post(context, "mainApps/startBrowser", vendorAdModel.link)
        } else if (vendorAdModel.isDownloadAD) {
            // This only works if a subclass overrides downloadAD.
            downloadAD(context, vendorAdModel)
        }
        // Click tracking runs after every branch, including when no ad type matches. It is
        // de-duplicated by clickId in the same way as deep tracking.
        if (trackRecords != null) {
            if (!trackRecords.contains(vendorAdModel.clickId)) {
                trackClick(vendorAdModel)
                trackRecords.add(vendorAdModel.clickId)
            }
        } else {
            trackClick(vendorAdModel)
        }

    }



    /**
     * 准备开屏广告数据
     */
    abstract fun fillSplashAdData(response: IADEntity?, splashSetting: SplashSetting?): SplashSetting?

    /**
     * 显示开屏广告
     */
    override fun showSplashAd(activity: Activity, splashSetting: SplashSetting?, isReward: Boolean, listener: ISplashAd.AdInteractionListener?) {
        //activity不可用时不显示广告
        if (ActivityUtils.isActivityInvalid(activity)) {
            // Returning here leaves the listener uncalled.
            return
        }
        ApiVendorSplashView.show(activity, splashSetting, object : ApiVendorSplashView.OnAdClickListener {
            override fun onAdClick(clickLocation: Map<String, Int>) {
                // If splashSetting, vendorSplashAdModel or splashVendorAD is null, the tap does
                // nothing.
                splashSetting?.vendorSplashAdModel?.apply {
                    splashVendorAD?.apply {
                        this.clickLocation = clickLocation
                        // No record list is passed, so every tap fires the click tracker again.
                        openAd(activity, this)
                    }
                }
            }
        }, isReward, listener)
    }
}
