// Stand-in for the ByteDance CSJ (Pangle) ad SDK (no registry serves it): only what the app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface TTNativeExpressAd {
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    int getImageMode();

    int getInteractionType();

    View getExpressAdView();

    Map<String, Object> getMediaExtraInfo();

    void setExpressInteractionListener(AdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void showInteractionExpressAd(Activity activity);

    void render();

    void win(Double price);

    void loss(Double price, String reason, String bidder);

    void setPrice(Double price);

    void destroy();
}
