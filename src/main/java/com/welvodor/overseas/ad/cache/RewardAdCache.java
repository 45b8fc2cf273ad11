/*
 * Hands out cached reward ads for any caller-given position and throttles preloading with a flag
 * that a posted task clears about 5000 ms later.
 */
package com.welvodor.overseas.ad.cache;

import com.welvodor.overseas.ad.Trace;

/**
 * 激励广告缓存工具
 */
public class RewardAdCache extends NewBaseAdCache {
    private static final class SInstanceHolder {
        static final RewardAdCache sInstance = new RewardAdCache();
    }
    /**
     * Shared by all positions: preloading position A also blocks a preload of position B for the
     * next 5 s.
     */
    private boolean mHasPreload;
    public static RewardAdCache getInstance() {
        return SInstanceHolder.sInstance;
    }

    public CachedAd getCacheRewardAd(int adPos) {
        return getCachedAdByPosition(adPos);
    }

    public void preloadRewardAd(int adPos) {
        Trace.d("ad_ad_lm", "开始预加载激励视频");
        mHandler.postDelayed(() -> {
            Trace.d("ad_ad_lm", "可以预加载激励视频======");
            mHasPreload = false;
        }, 5 * 1000);
        if (mHasPreload) {
            Trace.d("ad_ad_lm", "5s内只能请求一次激励预加载");
            return;
        }
        if (adQueueEmpty(adPos)) {
            Trace.d("ad_ad_lm", "当前队列为空，开始预加载激励视频");
            preloadAdByAdPosition(adPos);
        } else {
            Trace.d("ad_ad_lm", "当前队列不为空，不用预加载激励视频====");
        }
        mHasPreload = true;
    }
}
