// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.lenovo.sdk.ads.NoAd;

public class LXSplash {
    private final LXSplashEventListener listener;

    public LXSplash(Activity activity, String posId, LXSplashEventListener listener) {
        this.listener = listener;
    }

    public LXSplash(Activity activity, String posId, ViewGroup container, LXSplashEventListener listener) {
        this.listener = listener;
    }

    public void fetchOnly() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onADFailed(NoAd.error());
            }
        });
    }

    public void fetchAndShow() {
        fetchOnly();
    }

    public void showAd(ViewGroup container) {
    }

    public int getECPM() {
        return 0;
    }

    public void destroy() {
    }
}
