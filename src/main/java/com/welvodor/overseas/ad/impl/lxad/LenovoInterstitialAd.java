/*
 * Wraps a loaded Lenovo interstitial as a cached ad. BKLENOVOAdImpl.fetchInterstitialFullAd sets
 * the SDK object and slot through setLenovoInterstitialAd, which also stamps the creation time
 * behind the cache-age check, and a later bindView shows it on an activity. SDK events come in
 * through adExposure, adClick and adClose, which forward to the callback stored by bindView and
 * record exposure and click statistics for the slot.
 */
package com.welvodor.overseas.ad.impl.lxad;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.sdk.ads.interstitial.LXInterstitial;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

public class LenovoInterstitialAd extends CachedNativeAd {

    /**
     * Set only by the callback form of bindView; after the container form it stays null, so events
     * skip the callback while statistics still run.
     */
    private InterstitialAdCallback mCallback;
    private LXInterstitial mLxInterstitial;

    public LenovoInterstitialAd(@NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public boolean adAvailable() {
        // Until setLenovoInterstitialAd has run the ad is unavailable, whatever its cache age.
        if (mLxInterstitial == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        if (mLxInterstitial != null) {
            mLxInterstitial.destroy();
        }
    }

    @Override
    public void bindView(Activity activity, int count, InterstitialAdCallback callback) {
        super.bindView(activity, count, callback);
        // The callback is stored before showAD so that events raised by the show reach it.
        this.mCallback = callback;
        if (mLxInterstitial != null) {
            mLxInterstitial.showAD(activity);
        }
    }

    @Override
    public void bindView(Activity activity, ViewGroup container, int count) {
        super.bindView(activity, container, count);
        // The container goes only to the base class; the SDK shows the interstitial on the
        // activity itself.
        if (mLxInterstitial != null) {
            mLxInterstitial.showAD(activity);
        }
    }

    @Nullable
    @Override
    public int getAdvertiserLogo() {
        return 0;
    }

    @Override
    public double getECPM() {
        try {
            if (mLxInterstitial == null) {
                // With no SDK object the price is 0; if the SDK call throws, the base class value
                // is returned instead.
                return 0;
            }
            return mLxInterstitial.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    @Override
    public void reportBiddingLossResult(double winnerPrice, int winnerAdn, int onLossReason) {
        super.reportBiddingLossResult(winnerPrice, winnerAdn, onLossReason);
    }

    @Override
    public void reportBiddingWinResult(double winningPrice, double highPrice) {
        super.reportBiddingWinResult(winningPrice, highPrice);
    }

    public void adExposure() {
        if (mCallback != null) {
            mCallback.adShow();
        }
        // Statistics are keyed by the slot's ad position and are skipped while no slot is set.
        if (adPosItem != null) {
            exposureStatistics(adPosItem.getAdPos());
        }
    }

    public void adClick() {
        if (mCallback != null) {
            mCallback.adClick();
        }
        if (adPosItem != null) {
            clickStatistics(adPosItem.getAdPos());
        }
    }

    public void adClose() {
        if (mCallback != null) {
            mCallback.adClose();
        }
    }

    public void adFail() {
        if (mCallback != null) {
            mCallback.adFail();
        }
    }

    /**
     * 设置信息
     */
    public void setLenovoInterstitialAd(LXInterstitial lxInterstitial, AdInfoBean.AdPosItem adPosItem) {
        this.mLxInterstitial = lxInterstitial;
        this.adPosItem = adPosItem;
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the cache age stays
        // correct if the user changes the time.
        mCreateTime = SystemClock.elapsedRealtime();
    }
}
