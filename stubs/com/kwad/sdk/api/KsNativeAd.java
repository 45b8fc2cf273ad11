// Stand-in for the Kuaishou (kwad) ad SDK (no registry serves it): only what the app calls.
package com.kwad.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface KsNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }

    String getAdDescription();

    String getAppIconUrl();

    String getActionDescription();

    int getECPM();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);
}
