/*
 * Wraps one reward video ad from the ad SDK as a CachedVideoAd. showInternal stores the caller's
 * callback, installs an SDK listener that maps show, click, close, error, skip and completion onto
 * it, then starts playback on the given activity. Pricing and bidding reports read from or go to
 * the same SDK ad. setAdPosItem can swap a new ad and position item into an existing wrapper.
 * onFailed and the onVideo* overrides forward to the callback stored by the last showInternal, and
 * do nothing before it.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.Map;

public class CsjRewardVideoAd extends CachedVideoAd {

    /**
     * Replaced by setAdPosItem. A null ad makes adAvailable false and makes showInternal skip
     * playback.
     */
    private TTRewardVideoAd mTtRewardVideoAd;

    public CsjRewardVideoAd(TTRewardVideoAd ttRewardVideoAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        mTtRewardVideoAd = ttRewardVideoAd;
    }

    @Override
    public double getECPM() {
        // Same price lookup as the other wrappers: the media extra price entry as an int, or 0
        // when it is absent or reading throws.
        try {
            if (mTtRewardVideoAd == null) return 0;
            Map<String, Object> mediaExtraInfo = mTtRewardVideoAd.getMediaExtraInfo();
            if (mediaExtraInfo == null || mediaExtraInfo.isEmpty()) return 0;
            Object price = mediaExtraInfo.get("price");
            if (price == null) return 0;
            return (int) price;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0;
    }

    public void setAdPosItem(TTRewardVideoAd ttRewardVideoAd, @NonNull AdInfoBean.AdPosItem adPosItem) {
        this.adPosItem = adPosItem;
        // Resets the inherited creation time to the current elapsed-realtime clock, together with
        // the new ad and item.
        mCreateTime = SystemClock.elapsedRealtime();
        this.mTtRewardVideoAd = ttRewardVideoAd;
    }

    @Override
    public boolean adAvailable() {
        if (mTtRewardVideoAd == null) return false;
        return adAvailableByCacheTime();
    }

    @Override
    public void onAdSkip() {
    }

    @Override
    public void onFailed(int code, String codeMsg, AdInfoBean.AdPosItem adPosItem) {
        // The incoming code, message and item are forwarded to the callback.
        if (callBack != null)
            callBack.onFailed(code, codeMsg, adPosItem);
    }
    /**
     * Callback of the most recent showInternal, shared by the SDK listener and by the onVideo* and
     * onFailed overrides.
     */
    private SimpleVideoAdCallback callBack;
    @Override
    protected void showInternal(Activity activity, SimpleVideoAdCallback callBack) {
        try {
            this.callBack = callBack;
            if (mTtRewardVideoAd != null) {
                mTtRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Per-listener flag, so onVideoComplete and onRewardArrived together produce
                    // at most one onPlayCompletion per show.
                    boolean isPlayCompletion = false;

                    @Override
                    public void onAdShow() {
                        if (callBack != null) callBack.onShow();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (callBack != null) callBack.onClick();
                    }

                    @Override
                    public void onAdClose() {
                        if (callBack != null) callBack.onClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        if (callBack != null && !isPlayCompletion) {
                            callBack.onPlayCompletion();
                            isPlayCompletion = true;
                        }
                    }

                    @Override
                    public void onVideoError() {
                        // Playback errors are reported with code -1 and the wrapper's own position
                        // item.
                        if (callBack != null) callBack.onFailed(-1, "csj_onVideoError", adPosItem);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                        //此处需要合并穿山甲平台事件。
                        if (callBack != null && !isPlayCompletion) {
                            callBack.onPlayCompletion();
                            isPlayCompletion = true;
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        callBack.onAdSkip();
                    }
                });
                // The listener is installed before playback starts, so the first show event
                // reaches the callback.
                mTtRewardVideoAd.showRewardVideoAd(activity);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void reportBiddingWinResult(double price, double secPrice) {
        // Same mapping as the other wrappers: the second price goes to win and the winning price
        // to setPrice.
        mTtRewardVideoAd.win(secPrice);
        mTtRewardVideoAd.setPrice(price);
    }

    @Override
    public void reportBiddingLossResult(double price, int lossReason, int winEcpm) {
        mTtRewardVideoAd.loss(price, null, null);
    }

    @Override
    public void onVideoShow() {
        if (callBack != null) callBack.onShow();
    }

    @Override
    public void onVideoClick() {
        if (callBack != null) callBack.onClick();
    }

    @Override
    public void onVideoClose() {
        if (callBack != null) callBack.onClose();
    }

    @Override
    public void onVideoPlayCompletion() {
        // This path has no once-only guard like the SDK listener's, so each call reaches the
        // callback.
        if (callBack != null) callBack.onPlayCompletion();
    }
}
