// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.rewardvideo;

import com.lenovo.sdk.ads.LXError;

public interface LXRewardVideoEventListener {
    void onADLoaded();

    void onADError(LXError error);

    void onADFailed(LXError error);

    void onADExposed();

    void onADClicked();

    void onRewards();

    void onVideoComplete();

    void onADClosed();
}
