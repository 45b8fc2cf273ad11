/*
 * Holds a JADSplash and its prepared view, set through setJADSplash, as a cached splash ad.
 * Binding places that view alone in the container. The callback variant also schedules a fallback
 * close on mHandler, which exposure or close cancels. Exposure, click and close events are
 * forwarded to mCallback.
 */
package com.welvodor.overseas.ad.impl.jdad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jd.ad.sdk.dl.model.IJADExtra;
import com.jd.ad.sdk.splash.JADSplash;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;

public class JDSplashCacheAd extends SplashCacheAd {

    private JADSplash mJADSplash;

    //京广告所需自定义View
    private View mSplashView;

    /**
     * The pending fallback close. It stays null until the callback variant of bindSplashView
     * schedules it.
     */
    private Runnable mCloseTimeout;

    public JDSplashCacheAd(AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public boolean adAvailable() {
        // Both values come from setJADSplash, so the ad is unavailable until that call has been
        // made.
        if (mJADSplash == null || mSplashView == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        if (mJADSplash != null) {
            mJADSplash.destroy();
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup container, int mRequestCode) {
        super.bindSplashView(activity, container, mRequestCode);
        if (mSplashView != null) {
            // The container is emptied first so that only the splash view remains.
            container.removeAllViews();
            container.addView(mSplashView);
        }
    }

    @Override
    public void bindSplashView(Activity activity, ViewGroup container, int mRequestCode, ISplashAdCallback callback) {
        super.bindSplashView(activity, container, mRequestCode, callback);
        if (mSplashView != null){
            container.removeAllViews();
            container.addView(mSplashView);
        } else if (callback != null){
            callback.onAdClose();
            return;
        }
        // This close after 7000 ms is scheduled once the view is added, and cancelled when the ad shows or closes.
        mCloseTimeout = new Runnable() {
            @Override
            public void run() {
                if (callback != null){
                    callback.onAdClose();
                }
            }
        };
        // Also scheduled when the callback is null, in which case run does nothing.
        mHandler.postDelayed(mCloseTimeout, 7000);

    }

    @Override
    public double getECPM() {
        try {
            // Returns 0 for a missing splash, a missing extra or a thrown error.
            if (mJADSplash == null) {
                return 0d;
            }
            IJADExtra jadExtra = mJADSplash.getJADExtra();
            if (jadExtra == null) {
                return 0d;
            }
            return jadExtra.getPrice();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return 0d;
    }

    @Override
    public void reportBiddingLossResult(double winnerECPM, int firstID, int secondID) {

    }

    @Override
    public void reportBiddingWinResult(double ecpm, double secondECPM) {

    }

    /**
     * Must be called before adAvailable can return true or binding can show anything.
     */
    public void setJADSplash(JADSplash jadSplash, View splashView) {
        mJADSplash = jadSplash;
        mSplashView = splashView;
    }

    @Override
    public void splashAdExposure() {
        super.splashAdExposure();
        // Cancelling on exposure keeps a splash that is already showing from being closed by the
        // timeout.
        if (mCloseTimeout != null) {
            mHandler.removeCallbacks(mCloseTimeout);
        }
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
    public void splashAdClose() {
        super.splashAdClose();
        if (mCloseTimeout != null) {
            mHandler.removeCallbacks(mCloseTimeout);
        }
        if (mCallback != null) {
            mCallback.onAdClose();
        }
    }

}
