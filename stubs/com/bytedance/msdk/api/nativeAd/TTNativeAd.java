// Stand-in for the ByteDance GroMore mediation ad SDK (no registry serves it): only what the app calls.
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface TTNativeAd {
    String getTitle();

    String getDescription();

    String getActionText();

    String getIconUrl();

    int getAdImageMode();

    String getImageUrl();

    List<String> getImageList();

    int getInteractionType();

    String getAdNetworkRitId();

    void setTTNativeAdListener(TTNativeAdListener listener);

    void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, TTViewBinder binder);

    void resume();

    void destroy();
}
