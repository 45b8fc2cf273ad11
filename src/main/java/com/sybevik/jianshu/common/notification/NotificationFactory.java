package com.sybevik.jianshu.common.notification;

import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * 默认渠道的通知 Builder
 */
public class NotificationFactory {

    public NotificationCompat.Builder createNotification(Context context) {
        return new HarukiNotificationCompat().createNotification(context,
                HarukiNotificationCompat.DEFAULT_CHANNEL_ID, HarukiNotificationCompat.DEFAULT_CHANNEL_NAME);
    }
}
