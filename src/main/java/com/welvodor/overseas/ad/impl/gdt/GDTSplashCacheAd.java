/*
 * Wraps a loaded GDT splash ad so the shared splash cache can check it, show it and rank it by
 * price. setSplashAd stores the SDK object, and bindSplashView shows it in the given container.
 * The splash* methods are the SDK event entry points, and they relay events to the callback held
 * by the parent class. The mCloseDelivered flag is shared by the missing-ad path, the 5000 ms
 * timeout and the SDK close event, so the callback gets onAdClose at most once per bind.
 */
package com.welvodor.overseas.ad.impl.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;
import com.qq.e.ads.splash.SplashAD;

import org.jetbrains.annotations.NotNull;

public class GDTSplashCacheAd extends SplashCacheAd {

    private SplashAD mSplashAd;

    /**
     * Set once a close has gone to the callback, and reset on every bind so each display can close
     * once.
     */
    private boolean mCloseDelivered;

    public GDTSplashCacheAd(@NotNull AdInfoBean.AdPosItem posItem) {
        super(posItem);
    }


    public void setSplashAd(SplashAD splashAd, AdInfoBean.AdPosItem adPosItem) {
        mSplashAd = splashAd;
        // Also replaces the position item given to the constructor, and that is the item the
        // bidding reports send.
        this.adPosItem= adPosItem;
    }

    @Override
    public boolean adAvailable() {
        // Without an SDK object the ad counts as unavailable; otherwise SplashAD.isValid decides.
        if (mSplashAd == null) return false;
        else return mSplashAd.isValid();
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup parent, int level, ISplashAdCallback callback) {
        super.bindSplashView(activity, parent, level, callback);
        Trace.d("ad_ad_lm", "cache_广告位:" + level + "，绑定广点通开屏 002  " + parent);
        Trace.d("ad_ad_lm", "splashAdContainer:" + (parent.getVisibility() == View.VISIBLE));
        // Cleared before the branches below so that a close from an earlier bind does not suppress
        // this one.
        mCloseDelivered = false;
        if (null != mSplashAd) {
            mSplashAd.showFullScreenAd(parent);
        } else if (null != callback) {
            mCloseDelivered = true;
            callback.onAdClose();
        }

        // 执行开屏超时逻辑
        mHandler.postDelayed(() -> {
            // Runs 5 * 1000 = 5000 ms after binding, and closes only if no close was delivered
            // yet.
            if (null != callback && !mCloseDelivered) {
                mCloseDelivered = true;
                callback.onAdClose();
            }
        }, 5 * 1000);
    }

    @Override
    public double getECPM() {
        if (mSplashAd == null) return 0;
        int ecpm = mSplashAd.getECPM();
        // A negative price is reported as zero, so -1 from the SDK comes back as 0.0.
        if (ecpm < 0) {
            ecpm = 0;
        }
        Trace.d("ad_ad_lm", "splash_ad GDT开屏广告 [getECPM] ecpm: " + ecpm);
        return ecpm;
        }

    /**
     * 上报竞价胜出结果
     */
    @Override
    public void reportBiddingWinResult(double winEcpm, double secondEcpm){
        Trace.d("mSplashAd:" + mSplashAd + "expectCostPrice:" + winEcpm + "highestLossPrice: " + secondEcpm);
        // Both prices are truncated to int, not rounded, so 12.9 is sent as 12.
        GDTBiddingC2SUtils.reportBiddingWinResult(mSplashAd, adPosItem, (int) winEcpm, (int) secondEcpm);
    }

    /**
     * 上报竞价失败结果
     */
    @Override
    public void reportBiddingLossResult(double winEcpm, int secondEcpm, int lossReason){
        Trace.d("mSplashAd:" + mSplashAd + "expectCostPrice:" + winEcpm + "highestLossPrice: " + secondEcpm);
        // Only the winning price needs a cast here, since secondEcpm is already an int.
        GDTBiddingC2SUtils.reportBiddingLossResult(mSplashAd, adPosItem, (int) winEcpm, secondEcpm, lossReason);
    }

    @Override
    public void splashAdClick() {
        super.splashAdClick();
        if(mCallback != null) {
            Trace.d("ad_ad_lm", "splash_ad GDT开屏广告 [splashAdClick] adCodeId 001:");
            mCallback.onAdClick();
        }
    }

    @Override
    public void splashAdClose() {
        super.splashAdClose();
        // Skipped when the timeout or the missing-ad path has already delivered the close for this
        // bind.
        if(mCallback != null && !mCloseDelivered) {
            mCloseDelivered = true;
            mCallback.onAdClose();
        }
    }

    @Override
    public void splashAdExposure() {
        super.splashAdExposure();
        if(mCallback != null) {
            mCallback.onAdShow();
            Trace.d("ad_ad_lm", "splash_ad GDT开屏广告 [splashAdExposure] adCodeId 001:");

        }
    }
}
