/*
 * Base for splash activities that show an ad and then leave for the main screen. It lays the
 * window out fullscreen across the display cutout and ignores theme changes. A close-splash event
 * on the RxBus calls startMainActivityImmediately while the activity is active. Here that method,
 * showAd and onCloseAd do nothing, so subclasses supply the real behaviour. isCanStartMainActivity
 * lets subclasses check splash data before moving on.
 */
package com.sybevik.jianshu.ui.splash.base

import android.os.Bundle
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.mvp2.BasePresenter
import com.sybevik.jianshu.common.rxjava.events.OnCloseSplashActivityEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.NotchHelper
import com.sybevik.jianshu.core.http.models.splash.SplashSetting
import com.sybevik.jianshu.ui.splash.SplashAdView2
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.obrovan.jshulib.urlroute.UrlRouter
import jianshu.foundation.event.SafeConsumer

abstract class BaseADSplashActivity : BaseJianShuActivity(), SplashAdView2 {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper(this).enableCutoutFullscreen()
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(OnCloseSplashActivityEvent::class.java, object : SafeConsumer<OnCloseSplashActivityEvent>() {
            override fun consume(t: OnCloseSplashActivityEvent) {
                // The close event is ignored unless the activity is still active.
                if (isActive) {
                    startMainActivityImmediately()
                }
            }

        })
    }

    override fun setTheme(theme: ThemeManager.THEME) {
        // The requested theme is ignored: this always calls StatusBarLightMode with false.
        DeviceUiUtils.StatusBarLightMode(this, false)
    }

    override fun showAd() {
    }

    /**
     * This is a no-op here, so the RxBus close event does nothing unless a subclass overrides it.
     */
    open fun startMainActivityImmediately() {
    }

    override fun setPresenter(presenter: BasePresenter?) {
    }

    open fun onCloseAd() {
    }

    open fun startVip() {
        UrlRouter.openDefaultPage(this@BaseADSplashActivity)
    }

    override fun isSupportSwipeBack() = false

    /**
     * Returns false only for a vendor download ad whose file is not yet on disk. A present haruki
     * model wins first, so it returns true even if a vendor download ad is pending.
     */
    open fun isCanStartMainActivity(splashData: SplashSetting?): Boolean {
        val harukiSplashModel = splashData?.harukiAdModel
        if (harukiSplashModel != null) {
            return true
        }
        val vendorAdModel = splashData?.vendorSplashAdModel
        if (vendorAdModel != null) {
            val vendorSplashModel = vendorAdModel.splashVendorAD
            if (vendorSplashModel != null) {
                // Download-type ads may only be shown once their file is on disk
                if (vendorSplashModel.isDownloadAD()) {
                    return VendorAdUtils.isAdFileDownloaded(vendorAdModel.splashVendorAD)
                }
            }
        }
        // This is also reached for null splash data, a null vendor model or ad, and vendor ads
        // that are not download ads.
        return true
    }
}
