// Stand-in for the Baidu Mobads ad SDK (no registry serves it): only what the app calls.
package com.baidu.mobads.sdk.api;

import android.view.View;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface XAdNativeResponse extends NativeResponse {
    View renderShakeView(int width, int height, AdShakeViewListener listener);
}
