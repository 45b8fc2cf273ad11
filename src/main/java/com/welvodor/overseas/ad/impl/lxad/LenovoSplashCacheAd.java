/*
 * Splash ad wrapper for an SDK splash object that setLxSplash attaches. The four-argument
 * bindSplashView shows the splash in the container and posts a fallback close to the base handler.
 * splashAdClose and adDestroy cancel that fallback, and the exposure, click and close handlers
 * forward to the stored callback. The three-argument bind only shows the splash, with no fallback
 * and no close when the splash is missing.
 */
package com.welvodor.overseas.ad.impl.lxad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.sdk.ads.splash.LXSplash;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

import org.jetbrains.annotations.NotNull;

public class LenovoSplashCacheAd extends SplashCacheAd {

    private LXSplash mLxSplash;

    /**
     * Holds the pending fallback close. It is non-null only while the task is posted and not yet
     * run or cancelled.
     */
    private Runnable mCloseTask;

    private void cancelCloseTask() {
        if (mCloseTask != null) {
            mHandler.removeCallbacks(mCloseTask);
            mCloseTask = null;
        }
    }

    public LenovoSplashCacheAd(@NotNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public void bindSplashView(Activity activity, final ViewGroup viewGroup, int adPos, final ISplashAdCallback callback) {
        super.bindSplashView(activity, viewGroup, adPos, callback);
        if (mLxSplash != null) {
            // Existing children are removed first so the splash is the only content in the
            // container.
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);
            mLxSplash.showAd(viewGroup);
        } else {
            // With no splash object the callback is closed at once, and no fallback is posted
            // below.
            if (callback != null) {
                callback.onAdClose();
            }
        }
        // Fallback: close the splash after a fixed timeout
        cancelCloseTask();
        if (mLxSplash != null) {
            mCloseTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared before the callback runs, so a later cancel does not try to remove a
                    // task that has already run.
                    mCloseTask = null;
                    if (callback != null) {
                        callback.onAdClose();
                    }
                }
            };
            // If neither splashAdClose nor adDestroy cancels it within 7000 milliseconds, the
            // callback receives onAdClose.
            mHandler.postDelayed(mCloseTask, 7000);
        }
    }

    public void setLxSplash(LXSplash mLxSplash, AdInfoBean.AdPosItem mAdPosItem) {
        this.mLxSplash = mLxSplash;
        this.mAdPosItem = mAdPosItem;
    }

    @Override
    public boolean adAvailable() {
        if (mLxSplash == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        // Cancelled before teardown, so the fallback cannot close the callback after the splash is
        // destroyed.
        cancelCloseTask();
        super.adDestroy();

        if (mLxSplash != null) {
            mLxSplash.destroy();
        }
    }

    @Override
    public void splashAdClose() {
        cancelCloseTask();
        super.splashAdClose();
        if (mCallback != null) {
            mCallback.onAdClose();
        }
    }

    @Override
    public void splashAdExposure() {
        super.splashAdExposure();
        if (mCallback != null) {
            mCallback.onAdShow();
        }
    }

    @Override
    public void splashAdClick() {
        super.splashAdClick();
        if (mCallback != null) {
            mCallback.onAdClick();
        }
    }


    @Override
    public double getECPM() {
        try {
            // The exception thrown when no splash is attached is caught here, and the base-class
            // eCPM is returned instead.
            return mLxSplash.getECPM();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    @Override
    public void bindSplashView(Activity activity, final ViewGroup viewGroup, final int adPos) {
        super.bindSplashView(activity, viewGroup, adPos);
        if (mLxSplash != null) {
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);
            mLxSplash.showAd(viewGroup);
        }
    }
}
