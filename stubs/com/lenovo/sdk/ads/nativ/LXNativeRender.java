// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.nativ;

import android.app.Activity;

import com.lenovo.sdk.ads.NoAd;

public class LXNativeRender {
    private final LXNativeLoadListener listener;

    public LXNativeRender(Activity activity, String posId, LXNativeLoadListener listener) {
        this.listener = listener;
    }

    public void setVideoPlayStatus(int status) {
    }

    public void setDownloadConfirmStatus(int status) {
    }

    public void loadFeedAD() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(NoAd.error());
            }
        });
    }
}
