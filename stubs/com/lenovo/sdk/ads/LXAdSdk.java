// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads;

import android.app.Application;

public class LXAdSdk {
    public static void init(Application application, LXSdkConfig config) {
    }
}
