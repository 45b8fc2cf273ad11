// Stand-in for the Kuaishou (kwad) ad SDK (no registry serves it): only what the app calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface KsDrawAd {
    int getECPM();

    View getDrawView(Context context);
}
