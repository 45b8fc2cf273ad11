/*
 * Holds an SDK RewardVideoAD for the cached video-ad layer. setGDTRewardAd attaches the loaded ad
 * and records its creation time, and showInternal stores the caller's SimpleVideoAdCallback and
 * shows the ad. The onVideo, onAdSkip and onFailed hooks forward to that callback. Until
 * setGDTRewardAd runs, the ad reports unavailable and the eCPM getters return 0 or null.
 */
package com.welvodor.overseas.ad.impl.gdt;

import android.app.Activity;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

/**
 * 广点通视频
 */

public class GDTRewardVideoAd extends CachedVideoAd {

    /**
     * Null until setGDTRewardAd; nothing in this class clears it.
     */
    private RewardVideoAD mRewardVideoAD;

    /**
     * Set by showInternal; events that arrive before a show are dropped.
     */
    private SimpleVideoAdCallback callBack;

    public GDTRewardVideoAd(@NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
    }

    @Override
    public boolean adAvailable() {
        if (mRewardVideoAD == null) {
            return false;
        }

        return mRewardVideoAD.isValid();
    }

    @Override
    public double getECPM() {
        if (mRewardVideoAD == null) {
            return 0f;
        }

        // Negative values become 0 through Math.max, e.g. -1 gives 0 and 200 stays 200.
        return Math.max(mRewardVideoAD.getECPM(), 0);
    }

    @Override
    public String getECPMLevel() {
        if (mRewardVideoAD == null) {
            return null;
        }

        try {
            return mRewardVideoAD.getECPMLevel();
        }  catch (Throwable e) {
            e.printStackTrace();
        }

        // On an SDK error the superclass value is returned, unlike the null used when there is no
        // ad.
        return super.getECPMLevel();
    }

    @Override
    public void onAdSkip() {
        if (callBack != null) {
            callBack.onAdSkip();
        }
    }

    @Override
    public void onFailed(int errorCode, String msg, @Nullable AdInfoBean.AdPosItem failedAdPosItem) {
        if (callBack != null) {
            callBack.onFailed(errorCode, msg, failedAdPosItem);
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

    @Override
    public void reportBiddingLossResult(double winnerPrice, int winLevel, int adnType) {
        // The winner price is truncated to int, e.g. 30.9 is sent as 30.
        GDTBiddingC2SUtils.reportBiddingLossResult(mRewardVideoAD, adPosItem, (int)winnerPrice, winLevel, adnType);
    }

    @Override
    public void reportBiddingWinResult(double ecpm, double secondPrice) {
        GDTBiddingC2SUtils.reportBiddingWinResult(mRewardVideoAD, adPosItem, (int)ecpm, (int)secondPrice);
    }

    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback adCallback) {
        try {
            // The callback is stored even when no ad is set, so later hook calls still reach it
            // although nothing is shown.
            callBack = adCallback;
            if(mRewardVideoAD!=null){
                mRewardVideoAD.showAD();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the position item given to the constructor and records the creation time with
     * elapsedRealtime, a monotonic clock that wall-clock changes do not affect.
     */
    public void setGDTRewardAd(RewardVideoAD video, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        mRewardVideoAD = video;
        mCreateTime = SystemClock.elapsedRealtime();
    }
}
