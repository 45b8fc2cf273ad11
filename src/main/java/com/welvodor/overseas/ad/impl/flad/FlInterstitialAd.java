/*
 * Wraps an SDK interstitial ad as a cached native ad. BKFlAdImpl creates this wrapper without
 * loading it. The callback overload of bindView stores the callback, installs a listener and
 * starts the load. Exposure and click events then go to the callback and to statistics, and
 * failures go to the callback. A close event is generated 1000 ms after exposure.
 */
package com.welvodor.overseas.ad.impl.flad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.maplehaze.adsdk.interstitial.InterstitialAd;

public class FlInterstitialAd extends CachedNativeAd {

    private InterstitialAd mInterstitialAd;
    /**
     * Bound to the main looper, so the delayed close always runs on the main thread.
     */
    private Handler sHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdCallback callback;

    protected FlInterstitialAd(InterstitialAd mInterstitialAd, @NonNull AdInfoBean.AdPosItem adPosModel) {
        super(adPosModel);
        this.mInterstitialAd = mInterstitialAd;
        // Records the creation time from the monotonic elapsedRealtime clock, which wall-clock
        // changes do not affect.
        this.mCreateTime = SystemClock.elapsedRealtime();
    }

    /**
     * Statistics are recorded only when adPosItem is set, whether or not a callback exists.
     */
    public void adClick() {
        if (callback != null) {
            callback.adClick();
        }

        if (adPosItem != null) {
            clickStatistics(adPosItem.getAdPos());
        }
    }

    public void adClose() {
        if (callback != null) {
            callback.adClose();
        }
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        // The SDK ad is destroyed after the base cleanup. A null ad is skipped.
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.destroy();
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

    /**
     * A wrapper with no SDK ad is never available, whatever its cache age.
     */
    @Override
    public boolean adAvailable() {
        if (mInterstitialAd == null) {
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
        return 0;
    }

    /**
     * The callback is stored before the listener is installed and loadAd is called, so early
     * events already find it. Each call starts a new load.
     */
    @Override
    public void bindView(Activity activity, int requireWidth, InterstitialAdCallback callback) {
        super.bindView(activity, requireWidth, callback);
        this.callback = callback;
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.setADListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onADReceive() {

                }

                @Override
                public void onADExposed() {
                    adExposure();
                    // The close fires 1000 ms after exposure, whether or not the user has
                    // dismissed the ad.
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adClose();
                        }
                    }, 1000); // 插屏广告无关闭回调，延时调
                }

                @Override
                public void onADError(int i) {
                    adFail();
                }

                @Override
                public void onNoAD() {
                    adFail();
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onADClicked() {
                    adClick();
                }
            });
            this.mInterstitialAd.loadAd();
        }
    }

    /**
     * Installs a listener that ignores every event and then starts a load, so nothing is reported
     * back. The listener also replaces any listener set by the other overload.
     */
    @Override
    public void bindView(Activity activity, ViewGroup viewGroup, int requireWidth) {
        super.bindView(activity, viewGroup, requireWidth);
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.setADListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onADReceive() {

                }

                @Override
                public void onADExposed() {
                }

                @Override
                public void onADError(int i) {
                }

                @Override
                public void onNoAD() {
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onADClicked() {
                }
            });
            this.mInterstitialAd.loadAd();
        }
    }
}
