/*
 * Holds a loaded reward video ad for the cache and relays its playback events to the callback
 * given at show time. The constructor leaves the SDK ad unset, so setFlRewardVideoAd must run
 * before the ad can count as available. showInternal stores the callback first, and the on* relay
 * methods do nothing until a show has begun.
 */
package com.welvodor.overseas.ad.impl.flad;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.maplehaze.adsdk.video.RewardVideoAd;

public class FlRewardVideoAd extends CachedVideoAd {

    /**
     * Replaced on each showInternal call, so events after a new show reach only the newest
     * callback.
     */
    private SimpleVideoAdCallback callBack;

    private RewardVideoAd mRewardVideoAD;

    public FlRewardVideoAd(@NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public boolean adAvailable() {
        if (mRewardVideoAD == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
    }

    @Override
    public void onAdSkip() {
        if (callBack != null) {
            callBack.onAdSkip();
        }
    }

    @Override
    protected void showInternal(Activity context, SimpleVideoAdCallback callBack) {
        try {
            this.callBack = callBack;

            // With no loaded ad the caller gets an immediate close, so its flow is not left
            // waiting for a show that cannot start.
            if (mRewardVideoAD != null) {
                mRewardVideoAD.showAd(context);
            } else {
                if (callBack != null) {
                    callBack.onClose();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onFailed(int errorCode, String errMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        if (callBack != null) {
            callBack.onFailed(errorCode, errMsg, adPosItem);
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

    public void setFlRewardVideoAd(RewardVideoAd rewardVideoAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        mRewardVideoAD = rewardVideoAd;
        // Restarts the cache age, so it is measured from when the loaded ad was attached rather
        // than from construction.
        mCreateTime = SystemClock.elapsedRealtime();
    }
}
