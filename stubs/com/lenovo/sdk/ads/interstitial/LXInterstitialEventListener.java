// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.interstitial;

import com.lenovo.sdk.ads.LXError;

public interface LXInterstitialEventListener {
    void onReceive();

    void onError(LXError error);

    void onADExposed();

    void onADClicked();

    void onClosed();
}
