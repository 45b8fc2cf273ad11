// Stand-in for the Kuaishou (kwad) ad SDK (no registry serves it): only what the app calls.
package com.kwad.sdk.api;

import android.app.Activity;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface KsInterstitialAd {
    interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdClosed();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);
    }

    int getECPM();

    void setAdInteractionListener(AdInteractionListener listener);

    void showInterstitialAd(Activity activity, KsVideoPlayConfig config);
}
