// Stand-in for the ByteDance CSJ (Pangle) ad SDK (no registry serves it): only what the app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity);

    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String bidder);

    void setPrice(Double price);
}
