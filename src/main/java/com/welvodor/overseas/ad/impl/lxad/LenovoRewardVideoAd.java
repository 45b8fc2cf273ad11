/*
 * Reward-video ad whose SDK video object is attached after construction through
 * setLenovoRewardVideoAd, which also stamps the creation time used by the cache-time check.
 * showInternal stores the caller's callback and then asks the SDK to show the ad. The onVideo and
 * onFailed handlers forward SDK events to that stored callback, so events that arrive before
 * showInternal has run are dropped.
 */
package com.welvodor.overseas.ad.impl.lxad;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lenovo.sdk.ads.rewardvideo.LXRewardVideo;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

public class LenovoRewardVideoAd extends CachedVideoAd {

    private LXRewardVideo mLxRewardVideo;
    /**
     * Assigned only in showInternal and replaced on each show.
     */
    private SimpleVideoAdCallback mCallback;

    public LenovoRewardVideoAd(@NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callback) {
        mCallback = callback;
        // With no video attached, onClose is called right away so the caller is not left waiting
        // for events that will never come.
        if (mLxRewardVideo != null) {
            mLxRewardVideo.showAD();
        } else {
            if (null != mCallback) {
                mCallback.onClose();
            }
        }
    }

    @Override
    public void onVideoShow() {
        if (null != mCallback) {
            mCallback.onShow();
        }
    }

    @Override
    public void onVideoClose() {
        if (null != mCallback) {
            mCallback.onClose();
        }
    }

    @Override
    public void onVideoClick() {
        if (null != mCallback) {
            mCallback.onClick();
        }
    }

    /**
     * Skip events are not forwarded to the callback.
     */
    @Override
    public void onAdSkip() {

    }

    @Override
    public void onVideoPlayCompletion() {
        if (null != mCallback) {
            mCallback.onPlayCompletion();
        }
    }

    @Override
    public void onFailed(int code, String errorMsg, @Nullable AdInfoBean.AdPosItem model) {
        if (null != mCallback) {
            mCallback.onFailed(code, errorMsg, model);
        }
    }

    @Override
    public boolean adAvailable() {
        if (mLxRewardVideo == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }


    @Override
    public double getECPM() {
        try {
            // Returns 0 when no video is attached, but the base-class value if the SDK call
            // throws.
            if (mLxRewardVideo == null) {
                return 0;
            } else {
                return mLxRewardVideo.getECPM();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.getECPM();
    }

    public void setLenovoRewardVideoAd(LXRewardVideo lxRewardVideo, AdInfoBean.AdPosItem adPosItem) {
        mLxRewardVideo = lxRewardVideo;
        this.adPosItem = adPosItem;
        // elapsedRealtime counts from boot and ignores wall-clock changes, so the cache age starts
        // again at each attach.
        mCreateTime = SystemClock.elapsedRealtime();
    }
}
