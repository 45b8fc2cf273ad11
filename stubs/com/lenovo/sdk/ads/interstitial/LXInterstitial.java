// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.interstitial;

import android.app.Activity;

import com.lenovo.sdk.ads.NoAd;

public class LXInterstitial {
    private final LXInterstitialEventListener listener;

    public LXInterstitial(Activity activity, String posId, LXInterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NoAd.error());
            }
        });
    }

    public void showAD(Activity activity) {
    }

    public int getECPM() {
        return 0;
    }

    public void destroy() {
    }
}
