// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.nativ;

import com.lenovo.sdk.ads.LXError;

import java.util.List;

public interface LXNativeLoadListener {
    void onADLoaded(List<LXNativeRenderData> ads);

    void onFailed(LXError error);
}
