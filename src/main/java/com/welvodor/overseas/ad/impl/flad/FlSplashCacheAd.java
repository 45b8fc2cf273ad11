/*
 * Holds a loaded splash ad, shows it in a container through a handler post, and forwards exposure,
 * click and close to the splash callback. Close is reported at most once per callback bind. The
 * SDK close path, the missing-ad path and a 7000 ms fallback all check and set mCloseDelivered
 * before calling onAdClose.
 */
package com.welvodor.overseas.ad.impl.flad;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;
import com.maplehaze.adsdk.splash.SplashAd;

import org.jetbrains.annotations.NotNull;

public class FlSplashCacheAd extends SplashCacheAd {

    private SplashAd mSplashAd;

    /**
     * 此广告过期时间戳
     */
    private long mExpireTimestamp;

    /**
     * Reset only by the four-argument bindSplashView, so the three-argument form keeps the value
     * left by any earlier bind.
     */
    private boolean mCloseDelivered;


    public FlSplashCacheAd(@NotNull AdInfoBean.AdPosItem adInfo) {
        super(adInfo);
    }

    @Override
    public boolean adAvailable() {
        if (mSplashAd == null) {
            return false;
        }
        // Availability is judged against the expiry set through setExpireTimestamp, which stays 0
        // until it is set.
        return adAvailableByCacheTime(mExpireTimestamp);
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        if (mSplashAd != null) {
            mSplashAd.destroy();
        }
    }

    public void setExpireTimestamp(long expireTimestamp) {
        mExpireTimestamp = expireTimestamp;
    }

    public void setSplashAd(SplashAd splashAd, AdInfoBean.AdPosItem adPosItem) {
        mSplashAd = splashAd;
        this.adPosItem = adPosItem;
        mCreateTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void splashAdExposure() {
        super.splashAdExposure();
        if (mCallback != null) {
            mCallback.onAdShow();
        }
    }

    @Override
    public void splashAdClick() {
        super.splashAdClick();
        if (mCallback != null) {
            mCallback.onAdClick();
        }
    }

    @Override
    public void splashAdClose() {
        super.splashAdClose();
        if (mCallback != null && !mCloseDelivered) {
            mCloseDelivered = true;
            mCallback.onAdClose();
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup splashAdContainer, int adStyle) {
        super.bindSplashView(activity, splashAdContainer, adStyle);
        // This form has no callback, so a missing ad shows nothing and closes nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSplashAd != null) {
                    mSplashAd.showAd(splashAdContainer);
                }
            }
        });
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup splashAdContainer, int adStyle, ISplashAdCallback callback) {
        super.bindSplashView(activity, splashAdContainer, adStyle, callback);
        // Reset before posting either runnable, so this bind can deliver its own close even if an
        // earlier bind already did.
        mCloseDelivered = false;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSplashAd != null) {
                    mSplashAd.showAd(splashAdContainer);
                } else {
                    if (callback != null) {
                        mCloseDelivered = true;
                        callback.onAdClose();
                    }
                }
            }
        });
        // This runs 7000 ms after binding and closes only if no close was delivered yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: if the SDK closes at 3000 ms through splashAdClose, the flag is already
                // set and this does nothing. If no close ever arrives, this delivers the only one.
                // It calls the callback passed in, while splashAdClose calls mCallback.
                if (callback != null && !mCloseDelivered) {
                    mCloseDelivered = true;
                    callback.onAdClose();
                }
            }
        }, 7000);
    }
}
