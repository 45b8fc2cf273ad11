// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk.interstitial;

import android.content.Context;

import com.maplehaze.adsdk.NoAd;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onADReceive();

        void onADExposed();

        void onADClicked();

        void onAdClosed();

        void onNoAD();

        void onADError(int code);
    }

    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String posId) {
    }

    public void setADListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD();
                }
            }
        });
    }

    public void destroy() {
    }
}
