// Stand-in for the Baidu Mobads ad SDK (no registry serves it): only what the app calls.
package com.baidu.mobads.sdk.api;

import android.app.Application;

public class NovelSDKConfig {
    public static void attachBaseContext(Application application, String appsid, String appName) {
    }
}
