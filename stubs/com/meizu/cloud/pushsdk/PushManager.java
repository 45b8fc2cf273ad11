// Stand-in for the Meizu (Flyme) push SDK (not on Maven Central): no Flyme push service here.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }
}
