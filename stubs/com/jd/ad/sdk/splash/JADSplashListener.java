// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.splash;

import android.view.View;

public interface JADSplashListener {
    void onLoadSuccess();

    void onLoadFailure(int code, String error);

    void onRenderSuccess(View splashView);

    void onRenderFailure(int code, String error);

    void onExposure();

    void onClick();

    void onClose();
}
