package com.welvodor.overseas.ad.impl.ks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

/**
 * Wraps a loaded full-screen video ad as a cached video ad, like KSRewardVideoAd.
 */
public class KSFullScreenVideoAd extends CachedVideoAd {
    private final KsFullScreenVideoAd mKsFullScreenVideoAd;
    private SimpleVideoAdCallback callBack;

    public KSFullScreenVideoAd(KsFullScreenVideoAd ksFullScreenVideoAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mKsFullScreenVideoAd = ksFullScreenVideoAd;
    }

    @Override
    public boolean adAvailable() {
        if (mKsFullScreenVideoAd == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public double getECPM() {
        try {
            if (mKsFullScreenVideoAd == null) {
                return 0;
            }
            return mKsFullScreenVideoAd.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callback) {
        Trace.d("ad_ad_lm", "【KSFullScreenVideoAd】[showInternal]");
        try {
            this.callBack = callback;
            if (mKsFullScreenVideoAd != null) {
                mKsFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        onVideoClick();
                    }

                    @Override
                    public void onPageDismiss() {
                        onVideoClose();
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        onFailed(code, String.valueOf(extra), adPosItem);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        onVideoPlayCompletion();
                    }

                    @Override
                    public void onVideoPlayStart() {
                        onVideoShow();
                    }

                    @Override
                    public void onSkippedVideo() {
                        onAdSkip();
                    }
                });
                // Portrait playback.
                KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().showLandscape(false).build();
                mKsFullScreenVideoAd.showFullScreenVideoAd(activity, config);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoClick() {
        if (callBack != null) {
            callBack.onClick();
        }
    }

    @Override
    public void onVideoClose() {
        if (callBack != null) {
            callBack.onClose();
        }
    }

    @Override
    public void onVideoShow() {
        if (callBack != null) {
            callBack.onShow();
        }
    }

    @Override
    public void onVideoPlayCompletion() {
        if (callBack != null) {
            callBack.onPlayCompletion();
        }
    }

    @Override
    public void onAdSkip() {
        if (callBack != null) {
            callBack.onAdSkip();
        }
    }

    @Override
    public void onFailed(int code, String msg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        if (callBack != null) {
            callBack.onFailed(code, msg, adPosItem);
        }
    }
}
