/*
 * Sends analytics for splash-screen clicks and skips, choosing per splash setting between
 * vendor-ad and in-house handling. isVendorAdSplash decides the branch. Vendor ads get a generic
 * event through trackSplashEvent plus an engagement event from VendorAdUtils, while other splashes
 * get a list event carrying the ad name. A click also reports the URLs from getMon() in both
 * branches, but a skip does not. Every public entry point returns at once for a null setting.
 */
package com.sybevik.jianshu.ui.splash;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel;
import com.sybevik.jianshu.core.http.models.splash.SplashSetting;
import com.sybevik.jianshu.jspay.manager.PayTrackEventManager;
import com.obrovan.jshulib.ad.util.VendorAdUtils;
import com.obrovan.wireless.tracker.AnalysisParams;
import com.obrovan.wireless.tracker.EventTracker;
import com.obrovan.wireless.tracker.UrlReporter;

import jianshu.foundation.util.LogUtil;

public class SplashAdTracker {
    /**
     * Builds one analytics event from the given name and the setting's vendor ad name, then sends
     * it.
     */
    public static void trackSplashEvent(String eventName, SplashSetting splashSetting) {
        if (splashSetting == null) return;
        String vendor = splashSetting.getVendorAdName();
        AnalysisParams.ParamsBuilder builder = EventTracker.createAnalysisParams();
        builder.eventName(eventName);
        builder.vendor(vendor);
        builder.send();
    }

    public static void trackSplashClick(SplashSetting splashSetting) {
        if (splashSetting == null) return;
        if (isVendorAdSplash(splashSetting)) {
            trackSplashEvent("thirdparty_ad_splash_screen_click", splashSetting);

            // Dereferencing getVendorSplashAdModel() here relies on isVendorAdSplash having found
            // it non-null.
            IADEntity ad = splashSetting.getVendorSplashAdModel().getADData();
            VendorAdUtils.INSTANCE.trackEngagementEvent(ad, "ad_click", "splash_screen");
        } else {
            // Writes the buy source and the ad name into the event model held by
            // PayTrackEventManager's companion; this shared state stays set after the call
            // returns.
            PayTrackEventManager.Companion.getMEventmodel().setBuy_source("开屏页");
            PayTrackEventManager.Companion.getMEventmodel().setSource_title(splashSetting.getAdName());
            EventTracker.trackListEvent("click_link_on_splash_screen"
                    , EventTracker.toStringList(new String[]{"name"})
                    , EventTracker.toList(new String[]{splashSetting.getAdName()}));
        }
        // Runs after either branch, so click URLs are reported for vendor and in-house splashes
        // alike.
        UrlReporter.reportClickUrls(splashSetting.getMon());
    }

    /**
     * Vendor skips send the generic event and a vendor engagement event; other skips send a list
     * event with the ad name.
     */
    public static void trackSplashSkip(SplashSetting splashSetting) {
        if (splashSetting == null) return;
        if (isVendorAdSplash(splashSetting)) {
            trackSplashEvent("thirdparty_ad_splash_screen_skip", splashSetting);

            if (splashSetting.isVendorAd() && splashSetting.getVendorSplashAdModel() != null) {
                // Any exception while reading the vendor ad data or tracking it is caught and
                // printed, so the skip event already sent above still stands.
                try {
                    VendorAdModel adModel = splashSetting.getVendorSplashAdModel().getSplashVendorAD();
                    LogUtil.logInfo("Kestrel", "[trackAdSkipEvent] " + adModel.getAdData());
                    VendorAdUtils.INSTANCE.trackEngagementEvent(adModel.getAdData(),
                            "thirdparty_ad_splash_screen_skip",
                            "splash_screen");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            EventTracker.trackListEvent("click_skip_on_splash_screen"
                    , EventTracker.toStringList(new String[]{"name"})
                    , EventTracker.toList(new String[]{splashSetting.getAdName()}));
        }
    }

    /**
     * True only when the setting exists, is flagged as a vendor ad and carries a vendor splash
     * model; callers check it before touching that model.
     */
    public static boolean isVendorAdSplash(SplashSetting splashSetting) {
        return splashSetting != null
                && splashSetting.isVendorAd()
                && splashSetting.getVendorSplashAdModel() != null;
    }


}
