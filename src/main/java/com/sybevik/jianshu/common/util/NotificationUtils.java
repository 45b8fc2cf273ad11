package com.sybevik.jianshu.common.util;

import android.content.Context;
import android.content.Intent;

/**
 * Posts a notification that opens resultIntent when tapped (see NotificationHelper)
 */
public class NotificationUtils {

    public static void showNotification(String title, String text, int notificationId, Intent resultIntent, Context context) {
        NotificationHelper.showNotification(title, text, notificationId, resultIntent, context);
    }
}
