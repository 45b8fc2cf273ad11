/*
 * Adapts a loaded SDK UnifiedInterstitialAD to the CachedNativeAd contract. The constructor stores
 * the ad, adAvailable and the eCPM getters read from it, and the two Activity bindView overloads
 * show it. adClick, adExposure, adClose and adFail forward events to the InterstitialAdCallback
 * stored by the callback-taking bindView; clicks and exposures also record statistics for the
 * configured ad position. adClose and adDestroy both destroy and null the SDK ad, so afterwards
 * adAvailable returns false and the eCPM getters fall back to 0 or null.
 */
package com.welvodor.overseas.ad.impl.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

/**
 * 广点通插屏广告
 */

public class GDTInterstitialAd extends CachedNativeAd {

    /**
     * Null once adClose or adDestroy has released it. adAvailable, adClose, adDestroy and the eCPM
     * getters check for null; the bindView overloads rely on their catch blocks instead.
     */
    private UnifiedInterstitialAD mInterstitialAD;

    /**
     * Set only by the callback-taking bindView. Until then adClick, adExposure, adClose and adFail
     * skip it, and adFail then does nothing at all.
     */
    private InterstitialAdCallback callback;

    /**
     * Protected, so instances come from this package or a subclass. The superclass keeps
     * adPosItem, which the statistics calls below read through the inherited field.
     */
    protected GDTInterstitialAd(UnifiedInterstitialAD ad, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mInterstitialAD = ad;
    }

    @Override
    public boolean adAvailable() {
        if (mInterstitialAD == null) {
            return false;
        }

        // For a loaded ad, validity is whatever the SDK's isValid reports.
        return mInterstitialAD.isValid();
    }

    /**
     * The callback runs first, then click statistics for the configured ad position, not for any
     * adPos given to bindView.
     */
    public void adClick() {
        if (callback != null) {
            callback.adClick();
        }

        // 点击统计
        if (adPosItem != null) {
            clickStatistics(adPosItem.getAdPos());
        }
    }

    /**
     * The SDK ad is released after the callback is told, so a closed interstitial reports
     * unavailable and cannot be shown again; the callback reference itself is kept.
     */
    public void adClose() {
        if (callback != null) {
            callback.adClose();
        }

        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
            mInterstitialAD = null;
        }
    }

    @Override
    public void adDestroy() {
        // Superclass cleanup runs first; the null check makes the SDK part a no-op when adClose
        // already released the ad.
        super.adDestroy();

        if (mInterstitialAD != null) {
            mInterstitialAD.destroy();
            mInterstitialAD = null;
        }
    }

    /**
     * The show is reported to the callback as adShow, then exposure statistics are recorded for
     * the configured ad position.
     */
    public void adExposure() {
        if (callback != null) {
            callback.adShow();
        }

        // 曝光统计
        if (adPosItem != null) {
            exposureStatistics(adPosItem.getAdPos());
        }
    }

    /**
     * Only forwards the failure: no statistics are recorded and the SDK ad is left in place.
     */
    public void adFail() {
        if (callback != null) {
            callback.adFail();
        }
    }

    /**
     * Adds nothing to the superclass; interstitials are shown only through the Activity overloads.
     */
    @Override
    public void bindView(ViewGroup viewGroup, int adPos) {
        super.bindView(viewGroup, adPos);
    }

    @Override
    public double getECPM() {
        if (mInterstitialAD == null) {
            return 0f;
        }
        // Negative SDK values are clamped to 0, e.g. -1 gives 0 while 350 stays 350; the SDK
        // getter is called twice.
        return mInterstitialAD.getECPM()>=0?mInterstitialAD.getECPM():0;
    }

    @Override
    public String getECPMLevel() {
        if (mInterstitialAD == null) {
            return null;
        }

        // Any Throwable from the SDK is printed and null is returned, the same as when the ad is
        // gone.
        try {
            return mInterstitialAD.getECPMLevel();
        }  catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void reportBiddingLossResult(double winnerPrice, int winLevel, int adnType) {
        // The winner price is truncated to int before reporting, e.g. 120.9 is sent as 120.
        GDTBiddingC2SUtils.reportBiddingLossResult(mInterstitialAD, adPosItem, (int)winnerPrice, winLevel, adnType);
    }

    @Override
    public void reportBiddingWinResult(double ecpm, double secondPrice) {
        // Both prices are truncated toward zero, e.g. 99.5 and 80.2 are sent as 99 and 80.
        GDTBiddingC2SUtils.reportBiddingWinResult(mInterstitialAD, adPosItem, (int) ecpm, (int)secondPrice);
    }

    // 在指定 Activity 中展示插屏广告并记录回调
    @Override
    public void bindView(Activity activity, int adPosId, InterstitialAdCallback adCallback) {
        super.bindView(activity, adPosId, adCallback);

        try {
            // The callback is stored before show, so the forwarding methods see it as soon as the
            // ad is displayed.
            callback = adCallback;
            // Shows in the given Activity; the media listener below is attached only after show
            // has been called.
            mInterstitialAD.show(activity);
            // Every video event is only logged under the ad_ad_lm tag; none reaches the callback.
            mInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
                @Override
                public void onVideoInit() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoInit] ");
                }

                @Override
                public void onVideoLoading() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoLoading] ");
                }

                @Override
                public void onVideoReady(long l) {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoReady]  +l : " + l);
                }

                @Override
                public void onVideoStart() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoStart] ");
                }

                @Override
                public void onVideoPause() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoPause] ");
                }

                @Override
                public void onVideoComplete() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoComplete] ");
                }

                @Override
                public void onVideoError(AdError adError) {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoError] code:  "+ adError.getErrorCode() + " msg: " + adError.getErrorMsg());
                }

                @Override
                public void onVideoPageOpen() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoPageOpen] ");
                }

                @Override
                public void onVideoPageClose() {
                    Trace.d(
                            "ad_ad_lm",
                            "【GDTInterstitialAd】[bindView] [onVideoPageClose] ");
                }
            });

        } catch (Throwable e) {
            // Any failure, including a null SDK ad after adClose or adDestroy, is printed and
            // swallowed.
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(Activity activity, ViewGroup viewGroup, int i) {
        super.bindView(activity, viewGroup, i);

        try {
            // 调用 show() 进行插屏广告展示
            mInterstitialAD.show();

            // Every listener method is empty and this overload stores no callback, so video events
            // from this path are ignored.
            mInterstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady(long l) {

                }

                @Override
                public void onVideoStart() {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onVideoError(AdError adError) {

                }

                @Override
                public void onVideoPageOpen() {

                }

                @Override
                public void onVideoPageClose() {

                }
            });
        } catch (Throwable e) {
            // Failures such as a null SDK ad are printed and ignored.
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public int getAdvertiserLogo() {
        // Returns -1 instead of a resource id, unlike the native ad, which returns its logo
        // mipmap.
        return -1;
    }

    /**
     * Empty; this class records exposures in adExposure and clicks in adClick instead.
     */
    @Override
    public void onNativeAdExposure(View view) {

    }

    @Override
    public void onNativeAdClick(View view) {

    }
}
