/*
 * Singleton cache for ad position 54. It exposes the cached ad, whether the position's queue is
 * empty, and a preload. The preload asks the inherited cache to load only when that queue is
 * empty, and a flag throttles repeated calls.
 */
package com.welvodor.overseas.adView;

import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.NewBaseAdCache;

public class Position54AdCache extends NewBaseAdCache {

    private static final class InstanceHolder {
        static final Position54AdCache instance = new Position54AdCache();
    }

    public static Position54AdCache getInstance() {
        return InstanceHolder.instance;
    }

    private boolean preloadThrottled = false;

    public CachedAd getCachedAd() {
        return getCachedAdByPosition(54);
    }

    public boolean isQueueEmpty() {
        return adQueueEmpty(54);
    }

    /**
     * The reset of the flag is posted on every call, even one that returns early, so any pending
     * post can clear the throttle.
     */
    public void preloadAd() {
        // 5 秒内不重复预加载
        mHandler.postDelayed(() -> preloadThrottled = false, 5000);

        if (preloadThrottled) {
            return;
        }

        if (adQueueEmpty(54)) {
            preloadAdByAdPosition(54);
        }
        preloadThrottled = true;
    }
}
