// Stand-in for the Baidu Mobads ad SDK (no registry serves it): only what the app calls.
package com.baidu.mobads.sdk.api;

import android.os.Handler;
import android.os.Looper;

/** Every request of this stand-in ends in "no ad", told on the main thread as the SDK does. */
final class NoAd {
    static final int CODE = 40020;
    static final String MSG = "no ad";

    private NoAd() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
