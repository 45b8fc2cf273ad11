/*
 * Adapts a Baidu express interstitial ad to the shared native ad cache type. Readiness comes from
 * the SDK's own isReady rather than from cache age. bindView stores the caller's callback and
 * shows the ad over the given activity. adClick, adExposure, adClose and adFail then relay SDK
 * events to that callback, and click and exposure also record statistics for the ad position.
 * Closing destroys the SDK object.
 */
package com.welvodor.overseas.ad.impl.bd;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.BiddingListener;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BaiduInterstitialAd extends CachedNativeAd {
    /**
     * Package-visible; set by the constructor and can be replaced later by setAdPosItem.
     */
    ExpressInterstitialAd mExpressInterstitialAd;

    protected BaiduInterstitialAd(ExpressInterstitialAd expressInterstitialAd,
                                  @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);

        this.mExpressInterstitialAd = expressInterstitialAd;
    }

    @Override
    public boolean adAvailable() {
        if (mExpressInterstitialAd == null) {
            return false;
        }

        // The SDK decides readiness, so an ad is unusable until it reports loaded, regardless of
        // mCreateTime.
        return mExpressInterstitialAd.isReady();
    }

    public void adClick() {
        if (callback != null) {
            callback.adClick();
        }

        // Statistics need the position item and are skipped when it is null.
        if (adPosItem != null) {
            clickStatistics(adPosItem.getAdPos());
        }
    }

    public void adClose() {
        if (callback != null) {
            callback.adClose();
        }

        if (mExpressInterstitialAd != null) {
            // The callback hears the close before the SDK object is destroyed.
            mExpressInterstitialAd.destroy();
        }
    }

    public void adExposure() {
        if (callback != null) {
            callback.adShow();
        }

        if (adPosItem != null) {
            exposureStatistics(adPosItem.getAdPos());
        }
    }

    public void adFail() {
        if (callback != null) {
            callback.adFail();
        }
    }

    @Override
    public int getAdvertiserLogo() {
        return 0;
    }

    @Override
    public void bindView(Activity activity, int adPos, InterstitialAdCallback interstitialAdCallback) {
        // When no ad is held, the callback is not stored, so no events will reach this caller.
        if (mExpressInterstitialAd != null) {
            callback = interstitialAdCallback;
            mExpressInterstitialAd.show(activity);
        }
    }

    @Override
    public void onNativeAdClick(View view) {

    }

    @Override
    public void onNativeAdExposure(View view) {

    }

    @Override
    public double getECPM() {
        double ecpm = 0;
        try {
            // A null ad throws inside the try and yields 0; e.g. "120" gives 120.0 and "-1" gives
            // 0.
            String ecpmStr = mExpressInterstitialAd.getECPMLevel();
            if (TextUtils.isEmpty(ecpmStr)) {
                return ecpm;
            }
            double ecpmD = Double.parseDouble(ecpmStr);
            if (ecpmD < 0) {
                ecpm = 0;
            } else {
                ecpm = Double.parseDouble(ecpmStr);
            }
        } catch (Throwable ignored) {
        }

        return ecpm;
    }

    @Override
    public void setBidECPM(final int bidECPM) {

    }

    @Override
    public void reportBiddingLossResult(double winnerCpm, int lossReason, int adnId) {
        // This requires mExpressInterstitialAd to be set. The fixed code 203 is sent regardless of
        // lossReason.
        LinkedHashMap<String, Object> lossMap = new LinkedHashMap<>();
        lossMap.put("reason", String.valueOf(BaiduBiddingS2SUtils.BaiduBiddingLossReason.BIDDING_FAIL));
        mExpressInterstitialAd.biddingFail(lossMap, new BiddingListener() {
            @Override
            public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
            }
        });
    }

    @Override
    public void reportBiddingWinResult(double winnerCpm, double secPrice) {
        LinkedHashMap<String, Object> winMap = new LinkedHashMap<>();
        // Baidu receives secPrice as the settlement price; e.g. 22.5 is sent as "22.5".
        winMap.put("ecpm", String.valueOf(secPrice));
        mExpressInterstitialAd.biddingSuccess(winMap, new BiddingListener() {
            @Override
            public void onBiddingResult(boolean flag, String success, HashMap<String, Object> failed) {
            }
        });
    }

    public void setAdPosItem(ExpressInterstitialAd interstitialAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        // Stamps mCreateTime from the boot-relative clock.
        this.mCreateTime = SystemClock.elapsedRealtime();
        this.mExpressInterstitialAd = interstitialAd;
    }

    /**
     * Set only in bindView; stays null if bindView ran with no ad held.
     */
    private InterstitialAdCallback callback;
}
