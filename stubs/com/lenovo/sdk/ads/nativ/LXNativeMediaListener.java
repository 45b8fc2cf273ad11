// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.nativ;

import com.lenovo.sdk.ads.LXError;

public interface LXNativeMediaListener {
    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoComplete();

    void onVideoError(LXError error);
}
