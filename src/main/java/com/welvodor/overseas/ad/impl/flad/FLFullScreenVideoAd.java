/*
 * Cached full-screen video ad whose show step only stores the caller's callback. The video events
 * that arrive later (skip, failure, click, close, completion, show) are forwarded to that
 * callback. Availability depends only on the base class's cache-time check.
 */
package com.welvodor.overseas.ad.impl.flad;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

public class FLFullScreenVideoAd extends CachedVideoAd {

    /**
     * Stays null until showInternal runs, so any event received before then is dropped.
     */
    private SimpleVideoAdCallback callBack;

    public FLFullScreenVideoAd(@NonNull AdInfoBean.AdPosItem adPosModel) {
        super(adPosModel);
    }

    @Override
    public boolean adAvailable() {
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
    }

    /**
     * Starts no playback; it only records the callback that later events are forwarded to.
     */
    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callback) {
        try {
            this.callBack = callback;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onAdSkip() {
        if (callBack != null) {
            callBack.onAdSkip();
        }
    }

    @Override
    public void onFailed(int i, String s, @Nullable AdInfoBean.AdPosItem adPosModel) {
        if (callBack != null) {
            callBack.onFailed(i, s, adPosModel);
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
    public void onVideoPlayCompletion() {
        if (callBack != null) {
            callBack.onPlayCompletion();
        }
    }

    @Override
    public void onVideoShow() {
        if (callBack != null) {
            callBack.onShow();
        }
    }
}
