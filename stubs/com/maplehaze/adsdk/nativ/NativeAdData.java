// Stand-in for the Maplehaze ad SDK (no registry serves it): only what the app calls.
package com.maplehaze.adsdk.nativ;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface NativeAdData {
    interface NativeAdItemListener {
        void onADExposed();

        void onADClicked();

        void onADClosed();

        void onInstalled();

        void onProgressUpdate(int progress);

        void onDownloadFinished();

        void onDownloadFailed();

        void onCancel();

        void onStop();

        void onVideoPlayStart();

        void onVideoPlayComplete();

        void onVideoPlayError(int code);
    }

    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    int getInteractType();

    int getNativeType();

    int getDirectionType();

    String getAppName();

    String getAppVersion();

    String getPublisher();

    String getAppInfoUrl();

    String getPermissionUrl();

    String getPrivacyUrl();

    void registerNativeItemListener(NativeAdItemListener listener);

    void onExposed(View view, List<View> clickViews, List<View> creativeViews);

    ViewGroup getAdRootView(Context context);

    View getVideoView(Context context);

    void resume();

    void destroy();
}
