// Stand-in for the Tencent GDT (Youlianghui) ad SDK (no registry serves it): only what the app calls.
package com.qq.e.comm.managers;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/** Every request of this stand-in ends in "no ad", told on the main thread as the SDK does. */
public final class NoAd {
    public static final int NO_AD = 5004;

    private NoAd() {
    }

    public static AdError error() {
        return new AdError(NO_AD, "no ad");
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
