// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface LXNativeRenderData {
    String getTitle();

    String getDescription();

    String getIconUrl();

    String getImgUrl();

    List<String> getImgList();

    int getMaterialType();

    int getInteractionType();

    int getECPM();

    LXNativeAppInfo getNativeAppInfo();

    View getMediaView(Context context);

    View bindAdToView(ViewGroup container, List<View> clickViews, ViewGroup.LayoutParams params);

    void setNativeEventListener(LXNativeEventListener listener);

    void setNativeMediaListener(LXNativeMediaListener listener);

    void onResume();

    void destroy();
}
