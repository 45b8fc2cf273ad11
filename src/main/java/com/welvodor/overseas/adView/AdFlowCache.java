/*
 * Singleton cache for ad position 51. getCachedAd reads from that position. preload starts a load
 * there unless one started within the last five seconds, which the preloading flag tracks.
 */
package com.welvodor.overseas.adView;

import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.NewBaseAdCache;

public class AdFlowCache extends NewBaseAdCache {
    private boolean preloading;

    private static final class InstanceHolder {
        static final AdFlowCache INSTANCE = new AdFlowCache();
    }

    public static AdFlowCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public CachedAd getCachedAd() {
        return getCachedAdByPosition(51);
    }

    public void preload() {
        // A reset is posted on every call, including skipped ones. The first pending reset to fire
        // clears the flag.
        mHandler.postDelayed(() -> preloading = false, 5 * 1000);
        if (preloading) {
            return;
        }
        preloadAdByAdPosition(51);
        preloading = true;
    }
}
