/*
 * Singleton cache for ad position 19, built on the inherited cache. It hands out the cached ad for
 * that position. It preloads the position only while its queue is empty, and a flag throttles
 * repeat preloads for about 5 seconds.
 */
package com.welvodor.overseas.adView;

import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.NewBaseAdCache;

public class Position19AdCache extends NewBaseAdCache {

    private static final class InstanceHolder {
        static final Position19AdCache instance = new Position19AdCache();
    }

    public static Position19AdCache getInstance() {
        return InstanceHolder.instance;
    }

    private boolean preloadThrottled = false;

    public CachedAd getCachedAd() {
        return getCachedAdByPosition(19);
    }
    /**
     * Each call posts the 5000 ms flag reset before checking the flag, so throttled calls also
     * schedule a reset.
     */
    public void preloadAd() {
        // 5 秒内不重复预加载
        mHandler.postDelayed(() -> preloadThrottled = false, 5000);
        if (preloadThrottled) return;
        if (adQueueEmpty(19)) {
            preloadAdByAdPosition(19);
        }
        preloadThrottled = true;
    }
}
