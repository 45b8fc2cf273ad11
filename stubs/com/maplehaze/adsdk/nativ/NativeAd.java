// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk.nativ;

import android.content.Context;

import com.maplehaze.adsdk.NoAd;

import java.util.List;

public class NativeAd {
    public interface NativeAdListener {
        void onADLoaded(List<NativeAdData> ads);

        void onNoAD();

        void onADError(int code);
    }

    private final NativeAdListener listener;

    public NativeAd(Context context, String posId, int width, int height, int count, NativeAdListener listener) {
        this.listener = listener;
    }

    public void setMute(boolean mute) {
    }

    public void loadAd() {
        NoAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD();
            }
        });
    }
}
