// Stand-in for Xiaomi's MiPush SDK (not on Maven Central): no MiPush service here; registering and aliases do nothing.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void setLocalNotificationType(Context context, int notifyType) {
    }
}
