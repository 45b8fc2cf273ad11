// Stand-in for the JD ad SDK (no registry serves it): only what the app calls.
package com.jd.ad.sdk.nativead;

import android.content.Context;
import android.view.View;

public class JADNativeWidget {
    public static View getShakeAnimationView(Context context) {
        return new View(context);
    }

    public static View getSwipeAnimationView(Context context) {
        return new View(context);
    }
}
