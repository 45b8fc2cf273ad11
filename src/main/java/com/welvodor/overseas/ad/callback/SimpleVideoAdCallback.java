/*
 * Turns video ad callbacks into reward video tracking events and ad logs. onFetchSuccess stores
 * the fetched ad and its position item, which the click, show, close, completion and failure
 * events then pass to RewardVideoEvent and LogInfoHelper, so it has to be called first; before it,
 * those fields are null.
 */
package com.welvodor.overseas.ad.callback;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.log.RewardVideoEvent;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.reward.video.RewardVideoEnum;

public class SimpleVideoAdCallback implements IVideoAdCallback {
    private CachedVideoAd mCachedVideoAd;
    private AdInfoBean.AdPosItem mAdPosItem;
    private Handler handler;

    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    @Override
    public void onClick() {
        LogInfoHelper.getInstance().geneLog(mCachedVideoAd, "ad_click", "2");
        RewardVideoEvent.trackRewardVideoNextEvent(mAdPosItem, RewardVideoEnum.AD_REWARD_VIDEO_CLICK);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onClose() {
        RewardVideoEvent.trackRewardVideoNextEvent(mAdPosItem, RewardVideoEnum.AD_REWARD_VIDEO_CLOSE);
    }

    @Override
    public void onFailed(@NonNull int errCode, @NonNull String errMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        // Tracks the adPosItem passed in, or the position item stored at fetch time when none is passed.
        RewardVideoEvent.trackRewardVideoNextEvent(adPosItem != null ? adPosItem : mAdPosItem, RewardVideoEnum.AD_REWARD_VIDEO_FAILED);
    }

    /**
     * cachedVideoAd must be non-null, since its adPosItem is read directly; a second fetch
     * replaces both stored values, so later events report the newest ad.
     */
    @Override
    public void onFetchSuccess(CachedVideoAd cachedVideoAd) {
        mCachedVideoAd = cachedVideoAd;
        mAdPosItem = cachedVideoAd.adPosItem;
        RewardVideoEvent.trackRewardVideoNextEvent(mAdPosItem, RewardVideoEnum.AD_REWARD_VIDEO_REQUEST);
    }

    @Override
    public void onPlayCompletion() {
        RewardVideoEvent.trackRewardVideoNextEvent(mAdPosItem, RewardVideoEnum.AD_REWARD_VIDEO_FINISH);
    }

    /**
     * Records the start event before the exposure log, both using the values stored by
     * onFetchSuccess.
     */
    @Override
    public void onShow() {
        RewardVideoEvent.trackRewardVideoNextEvent(mAdPosItem, RewardVideoEnum.AD_REWARD_VIDEO_START);
        LogInfoHelper.getInstance().geneLog(mCachedVideoAd, "ad_exposure", "1");
    }

    /**
     * Overrides with an empty body, so a reward produces no tracking event here.
     */
    @Override
    public void onVideoReward() {

    }
}
