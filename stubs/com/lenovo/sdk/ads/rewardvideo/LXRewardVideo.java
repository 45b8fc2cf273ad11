// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.rewardvideo;

import android.app.Activity;

import com.lenovo.sdk.ads.NoAd;

public class LXRewardVideo {
    private final LXRewardVideoEventListener listener;

    public LXRewardVideo(Activity activity, String posId, LXRewardVideoEventListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onADFailed(NoAd.error());
            }
        });
    }

    public void showAD() {
    }

    public int getECPM() {
        return 0;
    }
}
