/*
 * Receives GDT interstitial SDK events for one fetch and turns them into app callbacks. The
 * creator passes in the fetch callback and the position item, then hands over the SDK ad through
 * setUnifiedInterstitialAD before the ad arrives. onADReceive then wraps that ad in a
 * GDTInterstitialAd and reports success. Later exposure, click, close and failure events go to
 * that wrapper, and events that arrive before a wrapper exists reach only the log.
 */
package com.welvodor.overseas.ad.impl.gdt;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class InterstitialADListener implements UnifiedInterstitialADListener {

    private INativeAdCallback callback;
    private AdInfoBean.AdPosItem adPosItem;

    private UnifiedInterstitialAD unifiedInterstitialAD;
    /**
     * Built in onADReceive and null until then, so the forwarding handlers below check it before
     * every call.
     */
    private GDTInterstitialAd mGDTInterstitialAd;

    public InterstitialADListener(INativeAdCallback callback, AdInfoBean.AdPosItem adPosItem) {
        this.callback = callback;
        this.adPosItem = adPosItem;
    }

    public void setUnifiedInterstitialAD(UnifiedInterstitialAD unifiedInterstitialAD) {
        this.unifiedInterstitialAD = unifiedInterstitialAD;
    }

    @Override
    public void onADReceive() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onADReceive] ");

        // Both must be present: without the SDK ad from setUnifiedInterstitialAD, no wrapper is
        // built and no success is reported.
        if(this.callback != null && unifiedInterstitialAD != null) {
            // A second receive replaces the earlier wrapper, so later events go to the newest one.
            mGDTInterstitialAd = new GDTInterstitialAd(unifiedInterstitialAD, adPosItem);
            callback.onFetchSucc(mGDTInterstitialAd);
        }
    }

    @Override
    public void onVideoCached() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onVideoCached] ");
    }

    @Override
    public void onNoAD(AdError adError) {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onNoAD]  msg: " + adError.getErrorMsg() + "  code: " + adError.getErrorCode());

        if(callback != null) {
            // The error code and message are passed on unchanged from the SDK's AdError, together
            // with this listener's position item.
            callback.onFetchFail(adError.getErrorCode(), adError.getErrorMsg(), adPosItem);
        }

        if (mGDTInterstitialAd != null) {
            // The wrapper exists, and so hears the failure, only when an ad was received earlier.
            mGDTInterstitialAd.adFail();
        }
    }

    @Override
    public void onADOpened() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onADOpened] ");
    }

    @Override
    public void onADExposure() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onADExposure] ");
        if (mGDTInterstitialAd != null) {
            // Exposure, click and close are forwarded one to one to the wrapper's matching
            // methods.
            mGDTInterstitialAd.adExposure();
        }
    }

    @Override
    public void onADClicked() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onADClicked] ");
        if (mGDTInterstitialAd != null) {
            mGDTInterstitialAd.adClick();
        }
    }

    @Override
    public void onADLeftApplication() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onADLeftApplication] ");
    }

    @Override
    public void onADClosed() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onADClosed] ");
        if (mGDTInterstitialAd != null) {
            mGDTInterstitialAd.adClose();
        }
    }

    @Override
    public void onRenderSuccess() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onRenderSuccess] ");
    }

    @Override
    public void onRenderFail() {
        Trace.d("ad_ad_lm", "【BKGdtAdImpl】[fetchInterstitialFullAd] [onRenderFail] ");
    }
}
