/*
 * Shows a CSJ TTFullScreenVideoAd through the native-ad cache interface as an interstitial.
 * bindView starts full-screen playback and attaches a listener that sends show, click and close
 * events to an InterstitialAdCallback and records exposure and click statistics for the ad
 * position. Video completion and skip events are ignored. The ECPM is read from an Integer "price"
 * in the media extra info, bidding outcomes are reported to the SDK, and adDestroy drops the SDK
 * reference.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.Map;

public class CsjInterstitialAd extends CachedNativeAd {
    private TTFullScreenVideoAd mScreenVideoAd;

    /**
     * ad may be null. bindView and getECPM check for that; the bidding report methods do not.
     */
    protected CsjInterstitialAd(TTFullScreenVideoAd ad, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mScreenVideoAd = ad;
    }


    /**
     * Availability depends only on cache time, even after adDestroy has cleared the ad.
     */
    @Override
    public boolean adAvailable() {
        return adAvailableByCacheTime();
    }

    /**
     * Without an SDK ad this returns without ever invoking the callback.
     */
    @Override
    public void bindView(Activity activity, int adPos, InterstitialAdCallback callback) {
        if (mScreenVideoAd != null) {
            mScreenVideoAd.showFullScreenVideoAd(activity);
            mScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                // The callback is notified before exposure statistics are recorded. The log line
                // shows the ADN code id from adPosItem, not adPos.
                @Override
                public void onAdShow() {
                    if (callback != null) {
                        callback.adShow();
                    }
                    exposureStatistics(adPos);
                    Trace.d("广告曝光了：adPos：" + adPosItem.getAdnCodeId());
                }

                // For clicks the order is reversed: statistics are recorded first, then the
                // callback.
                @Override
                public void onAdVideoBarClick() {
                    clickStatistics(adPos);
                    Trace.d("广告点击了：adPos：" + adPosItem.getAdnCodeId());
                    if (callback != null) {
                        callback.adClick();
                    }
                }

                @Override
                public void onAdClose() {
                    if (callback != null) {
                        callback.adClose();
                    }
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onSkippedVideo() {

                }
            });
        }
    }

    /**
     * A map of {"price": 80} gives 80.0. A non-Integer value fails the cast, and the catch turns
     * it into 0, as with a missing map or key.
     */
    @Override
    public double getECPM() {
        try {
            if (mScreenVideoAd == null) {
                return 0;
            }
            Map<String, Object> mediaExtraInfo = mScreenVideoAd.getMediaExtraInfo();
            if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) {
                return 0;
            }
            Object price = mediaExtraInfo.get("price");
            if (price == null) {
                return 0;
            }
            return (Integer) price;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return 0;
        }
    }

    /**
     * mScreenVideoAd must be non-null, so bidding results must be reported before adDestroy clears
     * it.
     */
    @Override
    public void reportBiddingWinResult(double highestLosingBidPrice, double secondPrice) {
        mScreenVideoAd.win(secondPrice);
        mScreenVideoAd.setPrice(highestLosingBidPrice);
    }

    @Override
    public void reportBiddingLossResult(double winnerPrice, int lossReason, int adnId) {
        mScreenVideoAd.loss(winnerPrice, null, null);
    }

    /**
     * Clearing the reference makes later bindView and getECPM calls no-ops; the SDK object gets no
     * explicit destroy call here.
     */
    @Override
    public void adDestroy() {
        super.adDestroy();
        if (mScreenVideoAd != null) {
            mScreenVideoAd = null;
        }
    }

    @Override
    public int getAdvertiserLogo() {
        return 0;
    }

    @Override
    public void onNativeAdExposure(View view) {
    }

    @Override
    public void onNativeAdClick(View view) {
    }

}
