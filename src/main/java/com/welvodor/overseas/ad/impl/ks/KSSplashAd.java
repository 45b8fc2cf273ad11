/*
 * Wraps a kwad SDK splash screen ad so it can be checked, ranked by eCPM, given bidding results
 * and placed into a container view. Both bindSplashView overloads ask the SDK for the ad's view
 * with a listener, clear the container and add the view at full size. The overload that takes an
 * ISplashAdCallback reports each SDK event both to that callback and to the base class's
 * splashAdClick, splashAdExposure and splashAdClose hooks. The overload that takes adPosition
 * reports only to those hooks and logs the position.
 */
package com.welvodor.overseas.ad.impl.ks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.welvodor.overseas.AdSdkInitializer;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

public class KSSplashAd extends SplashCacheAd {
    /**
     * Null means no ad: adAvailable and getECPM fail fast, and both bind methods stop before
     * building a view.
     */
    private KsSplashScreenAd mSplashScreenAd;

    public KSSplashAd(KsSplashScreenAd ksSplashScreenAd, AdInfoBean.AdPosItem adPosItem){
        super(adPosItem);
        mSplashScreenAd = ksSplashScreenAd;
    }

    @Override
    public boolean adAvailable(){
        if (mSplashScreenAd == null){
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM(){
        try{
            if (mSplashScreenAd == null){
                return 0;
            }
            // The SDK's eCPM is widened to double. Any Throwable yields 0 instead of propagating.
            return (double) mSplashScreenAd.getECPM();
        }catch (Throwable e){
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup container, int timeOutMS, @NonNull ISplashAdCallback callback) {
        // The base class gets the activity, container, timeout and callback before the null check,
        // so it receives them even when there is no ad to bind.
        super.bindSplashView(activity, container, timeOutMS, callback);
        if (mSplashScreenAd == null){
            // With no SDK ad, the splash is reported as closed at once, and the container is left
            // untouched.
            callback.onAdClose();
            return;
        }
        // The view is built with the application from AdSdkInitializer, not with the activity
        // argument.
        View splashAdView = mSplashScreenAd.getView(AdSdkInitializer.getInstance().getApplication(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onAdClicked() {
                callback.onAdClick();
                splashAdClick();
            }

            @Override
            public void onAdShowError(int code, String msg) {
                // A show error ends the splash the same way a normal end or skip does: onAdClose
                // plus the base close hook.
                callback.onAdClose();
                splashAdClose();
            }

            @Override
            public void onAdShowStart() {
                callback.onAdShow();
                splashAdExposure();
            }

            @Override
            public void onAdShowEnd() {
                callback.onAdClose();
                splashAdClose();
            }

            @Override
            public void onSkippedAd() {
                callback.onAdClose();
                splashAdClose();
            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }
        });
        // Clearing the container first leaves the ad view as its only child, sized MATCH_PARENT in
        // both directions.
        container.removeAllViews();
        splashAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(splashAdView);
    }


    @Override
    public void reportBiddingLossResult(double winEcpm, int slotId, int lossReason) {
        super.reportBiddingLossResult(winEcpm, slotId, lossReason);
        if (mSplashScreenAd != null){
            AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
            // The winning price is cut to an int before it is sent to the SDK; for example, 12.9
            // becomes 12.
            adExposureFailedReason.setWinEcpm((int)winEcpm);
            mSplashScreenAd.reportAdExposureFailed(2, adExposureFailedReason);
        }
    }

    @Override
    public void reportBiddingWinResult(double price, double secondPrice) {
        super.reportBiddingWinResult(price, secondPrice);
        if (mSplashScreenAd != null){
            // The bid sent is one below the truncated price whenever that is above 1. For example,
            // 10.7 becomes 10 and then 9, 1.5 stays 1, and 0.9 becomes 0.
            if ((int)price > 1){
                mSplashScreenAd.setBidEcpm((int)price - 1);
            }else {
                mSplashScreenAd.setBidEcpm((int)price);
            }
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup container, int adPosition) {
        if (mSplashScreenAd == null){
            return;
        }
        View splashAdView = mSplashScreenAd.getView(AdSdkInitializer.getInstance().getApplication(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onAdClicked() {
                splashAdClick();
            }

            @Override
            public void onAdShowError(int code, String msg) {
                splashAdClose();
            }

            @Override
            public void onAdShowStart() {
                splashAdExposure();
            }

            @Override
            public void onAdShowEnd() {
                // adPosition is used only in these log lines; it does not change which view is
                // bound or how events are handled.
                Trace.d("ad_ad", "  ： cache_广告位:" + adPosition
                        + "， ");
                splashAdClose();
            }

            @Override
            public void onSkippedAd() {
                Trace.d("ad_ad", " onSkippedAd ： cache_广告位:" + adPosition
                        + "， ");
                splashAdClose();
            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }

        });
        container.removeAllViews();
        splashAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(splashAdView);
    }

}
