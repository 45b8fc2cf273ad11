// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk.video;

import android.app.Activity;
import android.content.Context;

import com.maplehaze.adsdk.NoAd;

public class RewardVideoAd {
    public interface RewardVideoListener {
        void onADCached();

        void onADShow();

        void onVideoPlayStart();

        void onVideoComplete();

        void onReward();

        void onADClick();

        void onADClose();

        void onADError(int code);
    }

    private final RewardVideoListener listener;

    public RewardVideoAd(Context context, String posId, int orientation, RewardVideoListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onADError(-1);
            }
        });
    }

    public void showAd(Activity activity) {
    }
}
