// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.maplehaze.adsdk.NoAd;

public class SplashAd {
    public interface SplashAdListener {
        void onADLoaded(long expireTimestamp);

        void onNoAD();

        void onADError(int code);

        void onADPresent();

        void onADDismissed();

        void onADTick(long millisUntilFinished);

        void onADClicked();
    }

    private final SplashAdListener listener;

    public SplashAd(Activity activity, String posId, SplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAdOnly() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD();
            }
        });
    }

    public void showAd(ViewGroup container) {
    }

    public void destroy() {
    }
}
