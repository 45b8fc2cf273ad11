/*
 * Posts a download notification from a single builder. The builder is made in the constructor with
 * a title, text and app icon. updateProgress reposts only when the rounded percent rises.
 * Completion and retry states cancel the progress notification and post under notificationId + 1
 * and + 2, with a tap action that opens the file or restarts the service. The Context is held in a
 * static weak reference. Most methods return early once it is cleared, but updateProgress and
 * showCompleteNotification still post through the strongly held manager.
 */
package com.obrovan.jshulib.downloadservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.sybevik.jianshu.common.notification.NotificationHelper;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.lang.ref.WeakReference;
import java.util.Random;

public class DownloadNotifier {

    /**
     * Random id from 0 to 9999 for each instance. Offsets 1 and 2 are used for the completion and
     * retry notifications.
     */
    private final int notificationId = new Random().nextInt(10000);
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private int lastProgress;
    /**
     * Static, so each new instance replaces the context seen by all earlier instances.
     */
    private static WeakReference<Context> contextRef;

    public DownloadNotifier(@NonNull Context context) {
        this(context, "示例应用", "正在下载...");
    }

    public DownloadNotifier(@NonNull Context context, String title, String content) {
        contextRef = new WeakReference<>(context);
        // The manager is kept in a field, so later posts do not need the context.
        notificationManager = (NotificationManager) contextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper notificationHelper = new NotificationHelper();
        builder = notificationHelper.createNotification(contextRef.get());
        int iconId = DeviceUiUtils.getNotificationIcon();
        Bitmap bitmap = BitmapFactory.decodeResource(contextRef.get().getResources(), iconId);
        // The same icon resource is used for the small icon and, decoded as a bitmap, for the
        // large icon.
        builder.setContentTitle(title).setContentText(content).setSmallIcon(iconId).setLargeIcon(bitmap).setAutoCancel(true);
    }

    public void showTicker(String text) {
        if (contextRef.get() == null) {
            return;
        }
        builder.setTicker(text);
        Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(notificationManager, notificationId, notification);
        // Shows the text both as the notification ticker and as a long toast.
        SafeToast.showLong(contextRef.get(), text);
    }

    public void showMarketNotification(Context context, String title, String content) {
        if (contextRef.get() == null) {
            return;
        }
        // Uses the context passed in for the package name and PendingIntent. contextRef here only
        // serves as a null check.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Nothing is posted when no activity handles the market URI.
        if (goToMarket.resolveActivity(context.getPackageManager()) != null) {
            PushAutoTrackHelper.hookIntentGetActivity(context, 0, goToMarket, PendingIntent.FLAG_ONE_SHOT);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, goToMarket, PendingIntent.FLAG_ONE_SHOT);
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, goToMarket, PendingIntent.FLAG_ONE_SHOT);
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setProgress(0, 0, false);
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
            PushAutoTrackHelper.onNotify(notificationManager, notificationId, notification);
        }
    }

    /**
     * Does nothing if the intent is null or the context has been cleared.
     */
    public void showRetryNotification(Intent intent, String title, String content) {
        if (intent == null || contextRef.get() == null) {
            return;
        }
        builder.setContentTitle(title)
                .setContentText(content)
                .setProgress(0, 0, false)
                .setContentIntent(createServicePendingIntent(intent));
        notificationManager.cancel(notificationId);
        Notification notification = builder.build();
        // Posted under a separate id, so it stays visible apart from any completion notification.
        notificationManager.notify(notificationId + 2, notification);
        PushAutoTrackHelper.onNotify(notificationManager, notificationId + 2, notification);
    }

    private PendingIntent createServicePendingIntent(Intent intent) {
        Context context = contextRef.get();
        PushAutoTrackHelper.hookIntentGetService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        PushAutoTrackHelper.hookPendingIntentGetService(pendingIntent, context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }

    public void updateProgress(int downloaded, int total) {
        boolean indeterminate = total <= 0;
        int percent = indeterminate ? -1 : (int) Math.round((downloaded * 100.0d) / total);
        // Same throttle as AdDownloadService: total 1000 and 15 bytes rounds 1.5 to 2 and posts,
        // while 16 bytes also gives 2 and skips. lastProgress starts at 0; -1 marks that the
        // indeterminate bar was shown.
        if (indeterminate ? lastProgress != -1 : (downloaded >= total || percent > lastProgress)) {
            lastProgress = percent;
            // The bar's maximum is the byte total, not 100.
            builder.setProgress(indeterminate ? 0 : total, indeterminate ? 0 : downloaded, indeterminate);
            Notification notification = builder.build();
            notificationManager.notify(notificationId, notification);
            PushAutoTrackHelper.onNotify(notificationManager, notificationId, notification);
        }
    }

    public void showCompleteNotification(String filePath, String title, String content) {
        // If the context is gone, the content intent is null and the notification has no tap
        // action. Auto-cancel is already on from the constructor.
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(createOpenPendingIntent(contextRef.get(), filePath))
                .setProgress(0, 0, false);
        notificationManager.cancel(notificationId);
        Notification notification = builder.build();
        notificationManager.notify(notificationId + 1, notification);
        PushAutoTrackHelper.onNotify(notificationManager, notificationId + 1, notification);
    }

    private PendingIntent createOpenPendingIntent(Context context, String filePath) {
        if (context == null) {
            return null;
        }
        Intent intent = UriUtil.Companion.getIntent(context, filePath);
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }
}
