// Stand-in for the ByteDance CSJ (Pangle) ad SDK (no registry serves it): only what the app calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import java.util.Map;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface CSJSplashAd {
    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    View getSplashView();

    void setSplashAdListener(SplashAdListener listener);

    Map<String, Object> getMediaExtraInfo();

    void win(Double price);

    void loss(Double price, String reason, String bidder);

    void setPrice(Double price);
}
