/*
 * Singleton cache keyed by an ad position the caller supplies. preload uses the same five-second
 * preloading-flag throttle.
 */
package com.welvodor.overseas.adView;

import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.NewBaseAdCache;

public class AdPositionCache extends NewBaseAdCache {
    private boolean preloading;

    private static final class InstanceHolder {
        static final AdPositionCache INSTANCE = new AdPositionCache();
    }

    public static AdPositionCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void preload(int position) {
        mHandler.postDelayed(() -> preloading = false, 5 * 1000);
        // One flag covers every position, so preload(3) followed within the window by preload(7)
        // skips 7.
        if (preloading) {
            return;
        }
        preloadAdByAdPosition(position);
        preloading = true;
    }

    public CachedAd getCachedAd(int position) {
        return getCachedAdByPosition(position);
    }
}
