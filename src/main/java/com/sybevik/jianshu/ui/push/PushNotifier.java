package com.sybevik.jianshu.ui.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Notifications the app posts itself (not from a push), e.g. the daily check-in reminder.
 */
public class PushNotifier {

    /** One id for these reminders, so a new one replaces the last. */
    private static final int REMINDER_ID = 1108;

    /**
     * Shows a notification with this title and text that opens the app; without a context it does nothing.
     */
    public static void showNotification(Context context, String title, String text) {
        if (context == null) {
            return;
        }
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NotificationHelper.createChannel(context, "notification_channel_reminder"));
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setTicker(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        builder.setSmallIcon(com.sybevik.jianshu.R.drawable.image_message);
        NotificationHelper.applyNotificationDefaults(context, builder);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(REMINDER_ID, builder.build());
    }
}
