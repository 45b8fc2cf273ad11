/*
 * Hands out the single cached splash ad at position 48 and throttles its preloading, so that after
 * one check further calls are skipped until a posted reset clears mHasPreload about 5000 ms later.
 */
package com.welvodor.overseas.ad.cache;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.splash.SplashADHelper;

/**
 * 热启屏广告缓存工具
 */
public class HotSplashAdCache extends NewBaseAdCache {

    private static HotSplashAdCache sInstance = null;

    private boolean mHasPreload = false;

    public static HotSplashAdCache getInstance() {
        if (sInstance == null) {
            synchronized (HotSplashAdCache.class) {
                if (sInstance == null) {
                    sInstance = new HotSplashAdCache();
                }
            }
        }
        return sInstance;
    }

    public CachedAd getCacheSplashAd() {
        return getCachedAdByPosition(48);
    }

    public void preloadSplashAd() {
        if (SplashADHelper.getInstance().isRequestAd()) {
            return;
        }
        // Posted before the flag check, so even skipped calls queue a reset; the earliest one
        // wins, e.g. calls at 0 s and 3 s both unblock at 5 s.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHasPreload = false;
            }
        }, 5 * 1000);
        if (mHasPreload) {
            return;
        }
        if (adQueueEmpty(48)) {
            Trace.d("ad_ad_lm", "当前队列为空，开始预加载开屏广告");
            preloadAdByAdPosition(48);
        } else {
            Trace.d("ad_ad_lm", "当前队列不为空，不用预加载开屏广告====");
        }
        mHasPreload = true;
    }

}
