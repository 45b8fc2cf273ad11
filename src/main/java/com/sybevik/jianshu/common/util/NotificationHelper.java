/*
 * Posts a notification that opens an activity when tapped. Both methods take the same steps in the
 * same order. They cancel any notification with the same id, build it through
 * `NotificationFactory`, wrap `resultIntent` in a PendingIntent whose request code is the
 * notification id, and post it under that id.
 */
package com.sybevik.jianshu.common.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.sybevik.jianshu.common.notification.NotificationFactory;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * Notification相关的帮助类。
 * 推送通知和消息通知相关的方法
 */
public class NotificationHelper {

    public static void showNotification(String title, String text, int nitificationId, Intent resultIntent, Context context) {
        NotificationManagerCompat ns = NotificationManagerCompat.from(context);
        // Cancels first, so repeating an id removes the old entry before the new one appears.
        ns.cancel(nitificationId);
        NotificationCompat.Builder notification = new NotificationFactory().createNotification(context);
        notification.setSmallIcon(DeviceUiUtils.getNotificationIcon());
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(title);
        notification.setContentText(text);
        // Auto-cancel removes the notification once the user taps it.
        notification.setAutoCancel(true);


        // Hands the same context, id, intent and flags to the analytics helper before and after
        // the PendingIntent is created.
        PushAutoTrackHelper.hookIntentGetActivity(context,nitificationId,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The notification id is the request code and FLAG_UPDATE_CURRENT refreshes the extras,
        // because Intent matching ignores extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nitificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent,context,nitificationId,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.setContentIntent(pendingIntent);

        // The same id is used for the cancel, the request code and the post, so all three refer to
        // one notification.
        ns.notify(nitificationId, notification.build());
    }

    /**
     * Follows the same steps as `showNotification`.
     */
    public static void showActivityNotification(String title, String text, int nitificationId, Intent resultIntent, Context context) {
        NotificationManagerCompat ns = NotificationManagerCompat.from(context);
        ns.cancel(nitificationId);
        NotificationCompat.Builder notification = new NotificationFactory().createNotification(context);
        notification.setSmallIcon(DeviceUiUtils.getNotificationIcon());
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(title);
        notification.setContentText(text);
        notification.setAutoCancel(true);


        PushAutoTrackHelper.hookIntentGetActivity(context,nitificationId,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // FLAG_IMMUTABLE satisfies the explicit mutability requirement on Android 12 and above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, nitificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent,context,nitificationId,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.setContentIntent(pendingIntent);

        ns.notify(nitificationId, notification.build());
    }
}
