// Stand-in for the Baidu Mobads ad SDK (no registry serves it): only what the app calls.
package com.baidu.mobads.sdk.api;

import android.app.Application;
import android.content.Context;
import android.view.View;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface NativeResponse extends Bidding {
    interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    interface AdShakeViewListener {
        void onDismiss();
    }

    String getTitle();

    String getDesc();

    String getImageUrl();

    List<String> getMultiPicUrls();

    String getIconUrl();

    String getVideoUrl();

    int getMainPicWidth();

    int getMainPicHeight();

    int getAdActionType();

    boolean isNeedDownloadApp();

    String getAppFunctionLink();

    String getAppVersion();

    String getPublisher();

    String getBrandName();

    String getAppPermissionLink();

    String getAppPrivacyLink();

    boolean isAdAvailable(Context context);

    boolean isAdAvailable(Application application);

    void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void recordImpression(View view);
}
