/*
 * Wraps one splash ad from the ad SDK as a SplashCacheAd. Both bindSplashView overloads replace
 * the container's children with the SDK splash view. They install a listener that turns show,
 * close and click into the inherited splashAdExposure, splashAdClose and splashAdClick calls. The
 * overload taking an ISplashAdCallback also notifies that callback first. Pricing, bidding reports
 * and availability read the same SDK ad and return a neutral result when it is null.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CsjSplashAd extends SplashCacheAd {
    private CSJSplashAd mSplashAd;

    public CsjSplashAd(CSJSplashAd splashAd, @NotNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        mSplashAd = splashAd;
    }
    @Override
    public double getECPM() {
        try {
            // The price comes from the media extra map's price entry as an int; it is 0 when
            // missing or when reading throws.
            if (mSplashAd == null) return 0;
            Map<String, Object> mediaExtraInfo = mSplashAd.getMediaExtraInfo();
            if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) return 0;
            Object price = mediaExtraInfo.get("price");
            if (price == null) return 0;
            return (int) price;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0;
    }
    @Override
    public void reportBiddingWinResult(double price, double secPrice) {
        if (mSplashAd != null) {
            // Reports are dropped when no ad is held. Otherwise the second price goes to win and
            // the winning price to setPrice.
            mSplashAd.win(secPrice);
            mSplashAd.setPrice(price);
        }
    }
    @Override
    public void reportBiddingLossResult(double price, int lossReason, int winEcpm) {
        if (mSplashAd != null) {
            mSplashAd.loss(price, null, null);
        }
    }
    @Override
    public boolean adAvailable() {
        if (mSplashAd == null) return false;
        return adAvailableByCacheTime();
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup splashContainer, int driverType) {
        // Without an ad this overload returns without touching the container or informing anyone.
        if (mSplashAd == null) return;
        View vSplashClick = mSplashAd.getSplashView();
        // The container is cleared so the splash view is its only child.
        splashContainer.removeAllViews();
        splashContainer.addView(vSplashClick);
        mSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                splashAdExposure();
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                splashAdClose();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                splashAdClick();
            }
        });
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup splashContainer, int driverType, @NonNull ISplashAdCallback callback) {
        // The parent binding runs first, even when there is no ad.
        super.bindSplashView(activity, splashContainer, driverType, callback);
        if (mSplashAd == null) {
            // With no ad the callback gets an immediate close, so the caller's close handling
            // still runs.
            callback.onAdClose();
            return;
        }

        View vSplashClick = mSplashAd.getSplashView();
        splashContainer.removeAllViews();
        splashContainer.addView(vSplashClick);

        mSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                // In each event the caller's callback runs before the inherited bookkeeping.
                callback.onAdShow();
                splashAdExposure();
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                callback.onAdClose();
                splashAdClose();
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                callback.onAdClick();
                splashAdClick();
            }
        });
    }
}
