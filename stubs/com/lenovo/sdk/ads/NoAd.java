// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads;

import android.os.Handler;
import android.os.Looper;

/** Every request of this stand-in ends in "no ad", told on the main thread as the SDK does. */
public final class NoAd {
    private NoAd() {
    }

    public static LXError error() {
        return new LXError(-1, "no ad");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
