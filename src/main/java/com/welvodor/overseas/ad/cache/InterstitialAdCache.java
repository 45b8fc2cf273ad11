/*
 * Hands out the cached interstitial ad at position 47 and rate-limits its preloading: the call
 * that opens a 5000 ms window may schedule a preload, run a further 5000 ms later on mHandler, but
 * only when the position's queue is empty.
 */
package com.welvodor.overseas.ad.cache;

import com.welvodor.overseas.ad.Trace;

/**
 * 插屏广告缓存工具
 */
public class InterstitialAdCache extends NewBaseAdCache {

    private static final class SInstanceHolder {
        static final InterstitialAdCache sInstance = new InterstitialAdCache();
    }

    private volatile boolean mHasPreload = false;
    private static final int PRELOAD_DELAY_MS = 5000; // Preload delay time in milliseconds

    public static InterstitialAdCache getInstance() {
        return SInstanceHolder.sInstance;
    }

    /**
     * 返回此前是否已预加载，并标记为已预加载
     */
    private boolean isPreloadWithinLastFiveSeconds() {
        // Returns the flag's old value and sets it, so the first call gets false and opens the
        // window; the reset is posted only then, so later calls inside the window do not extend
        // it.
        boolean mHasPreload = this.mHasPreload;
        this.mHasPreload = true;
        if (!mHasPreload) {
            mHandler.postDelayed(() -> this.mHasPreload = false, PRELOAD_DELAY_MS);
        }
        return mHasPreload;
    }

    /**
     * 计划预加载任务
     */
    private void schedulePreloadAd() {
        Trace.d("ad_ad_lm", "可以预加载插屏广告======");
        mHandler.postDelayed(() -> preloadAdByAdPosition(47), PRELOAD_DELAY_MS);
    }

    public CachedAd getCacheInterstitialAd() {
        return getCachedAdByPosition(47);
    }

    public void preloadInterstitialAd() {
        Trace.d("ad_ad_lm", "开始预加载插屏广告");
        if (isPreloadWithinLastFiveSeconds()) {
            Trace.d("ad_ad_lm", "5s内只能请求一次插屏广告");
            return;
        }
        // 如果当前队列为空则计划预加载任务
        if (adQueueEmpty(47)) {
            schedulePreloadAd();
        } else {
            Trace.d("ad_ad_lm", "当前队列不为空，不用预加插屏广告====");
        }
    }

}
