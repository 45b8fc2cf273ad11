package com.welvodor.overseas.ad.impl.ks;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * Cached wrapper around a loaded interstitial. Show, click and close go to the callback given at
 * bind time and are counted in the statistics.
 */
public class KSInterstitialsAd extends CachedNativeAd {
    private final KsInterstitialAd mKsInterstitialAd;
    private InterstitialAdCallback mCallback;

    public KSInterstitialsAd(KsInterstitialAd ksInterstitialAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mKsInterstitialAd = ksInterstitialAd;
    }

    @Override
    public boolean adAvailable() {
        if (mKsInterstitialAd == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public int getAdvertiserLogo() {
        return 0;
    }

    @Override
    public double getECPM() {
        try {
            if (mKsInterstitialAd == null) {
                return 0;
            }
            return mKsInterstitialAd.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    @Override
    public void bindView(Activity activity, int count, InterstitialAdCallback callback) {
        super.bindView(activity, count, callback);
        this.mCallback = callback;
        show(activity);
    }

    @Override
    public void bindView(Activity activity, ViewGroup container, int count) {
        super.bindView(activity, container, count);
        show(activity);
    }

    private void show(Activity activity) {
        if (mKsInterstitialAd == null || activity == null) {
            return;
        }
        mKsInterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                if (mCallback != null) {
                    mCallback.adShow();
                }
                exposureStatistics(adPosItem.getAdPos());
            }

            @Override
            public void onAdClicked() {
                if (mCallback != null) {
                    mCallback.adClick();
                }
                clickStatistics(adPosItem.getAdPos());
            }

            @Override
            public void onAdClosed() {
                if (mCallback != null) {
                    mCallback.adClose();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                if (mCallback != null) {
                    mCallback.videoComplete();
                }
            }

            @Override
            public void onVideoPlayError(int code, int extra) {
                if (mCallback != null) {
                    mCallback.adFail();
                }
            }
        });
        KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().videoSoundEnable(false).build();
        mKsInterstitialAd.showInterstitialAd(activity, config);
    }
}
