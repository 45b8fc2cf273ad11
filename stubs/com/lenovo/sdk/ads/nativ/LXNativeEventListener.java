// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.nativ;

import com.lenovo.sdk.ads.LXError;

public interface LXNativeEventListener {
    void onADExposed();

    void onADClicked();

    void onError(LXError error);

    void onStatusChanged();
}
