// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.splash;

import com.lenovo.sdk.ads.LXError;

public interface LXSplashEventListener {
    void onADLoaded();

    void onADFailed(LXError error);

    void onADPresent();

    void onADExposed();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onDismissed();
}
