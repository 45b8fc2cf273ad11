// Stand-in for the BaRead ad SDK (no registry serves it): only what the app calls.
package com.ba.read.sdk;

import android.app.Application;

public class BaAdSdk {
    public static boolean showDebugView;

    public static void init(Application application) {
    }
}
