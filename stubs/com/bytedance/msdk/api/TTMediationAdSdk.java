// Stand-in for the ByteDance GroMore mediation ad SDK (no registry serves it): only what the app calls.
package com.bytedance.msdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The stand-in has no remote config to wait for: it counts as loaded at once. */
public class TTMediationAdSdk {
    public static void initialize(Context context, TTAdConfig config) {
    }

    public static boolean configLoadSuccess() {
        return true;
    }

    public static void registerConfigCallback(final TTSettingConfigCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.configLoad();
            }
        });
    }

    public static void unregisterConfigCallback(TTSettingConfigCallback callback) {
    }
}
