// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk;

import android.os.Handler;
import android.os.Looper;

/** Every request of this stand-in ends in "no ad", told on the main thread as the SDK does. */
public final class NoAd {
    private NoAd() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
