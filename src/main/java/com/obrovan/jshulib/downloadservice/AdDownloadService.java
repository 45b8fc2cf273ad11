/*
 * Downloads an ad's APK behind a single notification. It shows progress, then a tap-to-install or
 * tap-to-retry state, and sends the ad's tracking lists at start, finish and install. The base
 * class's main-thread handler calls readDownload with each message's intent, then one hook. Each
 * hook calls super first so ApkInfoCache is updated, then mutates the shared builder and reposts
 * under notificationId. Settings made in one state (content intent, auto-cancel, large icon) carry
 * into later states unless overwritten. lastPercent limits progress reposts.
 */
package com.obrovan.jshulib.downloadservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.sybevik.jianshu.common.notification.NotificationHelper;
import com.sybevik.jianshu.common.util.PackageUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.UriUtil;
import com.sybevik.jianshu.core.http.models.ad.ADExt;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.ad.util.VendorAdUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.Random;

import jianshu.foundation.util.GsonUtil;
import jianshu.foundation.util.LogUtil;

public class AdDownloadService extends BaseDownloadService {
    private String appName;
    /**
     * Random id from 0 to 9999, fixed for this service instance. It is used for every notification
     * of this service and as the request code of the retry PendingIntent.
     */
    private int notificationId = new Random().nextInt(10000);
    private NotificationCompat.Builder builder;
    /**
     * Last percent shown. It starts at 0, and -1 marks that the indeterminate bar has already been
     * posted.
     */
    private int lastPercent;
    private NotificationManager notificationManager;

    @Override
    protected void readDownload(Intent intent) {
        super.readDownload(intent);
        appName = intent.getStringExtra("appName");
        // An absent or empty name becomes "" so the titles built by concatenation further down
        // never contain "null".
        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }
        // Stays null when the intent has no ad extension. Each tracker then returns without
        // sending anything.
        adExt = (ADExt) intent.getSerializableExtra("ad_ext");
    }

    @Override public void onCreate() {
        super.onCreate();
        // On API 26 and up the service enters the foreground under the same id that every later
        // notify call reuses, so those calls replace this notification rather than adding one.
        startForegroundNotification();

    }

    private String buildContentText() {
        return TextUtils.isEmpty(appName) ? "正在下载" : "正在下载：" + appName;
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Creates the builder lazily, once per service. Every state edits this same instance.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (builder != null) {
            return builder;
        }
        NotificationHelper notificationHelper = new NotificationHelper();
        builder = notificationHelper.createNotification(AdDownloadService.this);
        builder.setSmallIcon(R.drawable.icon_app_download).setOnlyAlertOnce(true);
        return builder;
    }

    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(notificationId, getNotificationBuilder().build());
        }
    }

    private PendingIntent createOpenPendingIntent(Context context, String filePath) {
        Intent intent = UriUtil.Companion.getIntent(context, filePath);
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        return pendingIntent;
    }

    /**
     * FLAG_UPDATE_CURRENT with notificationId as request code replaces the extras of a matching
     * pending retry intent, so the newest failed intent is the one re-sent.
     */
    private PendingIntent createServicePendingIntent(Intent intent) {
        PushAutoTrackHelper.hookIntentGetService(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getService(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetService(pendingIntent, this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    @Override
    protected void showStartNotification() {
        LogUtil.logError("JASON", "displayStartNotification");
        super.showStartNotification();
        SafeToast.showLong(this, "开始下载" + appName);
        // Auto-cancel is off so tapping the in-progress notification does not dismiss it.
        getNotificationBuilder().setTicker(buildContentText()).setContentTitle(buildContentText()).setAutoCancel(false);
        NotificationManager manager = getNotificationManager();
        // Reads the field directly; it is non-null because getNotificationBuilder ran just above.
        Notification notification = builder.build();
        manager.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(manager, notificationId, notification);
        trackAdDs();
    }

    @Override
    protected void updateProgress(int downloaded, int total) {
        LogUtil.logError("JASON", "refreshDownloadingNotification");
        // Worked example with total 200: 3 bytes rounds 1.5 to 2, and 2 > 0 so it posts. 4 bytes
        // also gives 2, which is not above 2, so it skips. When total <= 0, only the first call
        // posts (lastPercent 0 != -1) and then sets -1. downloaded >= total forces the final
        // update.
        boolean indeterminate = total <= 0;
        int percent = indeterminate ? -1 : (int) Math.round((downloaded * 100.0d) / total);
        if (indeterminate ? lastPercent != -1 : (downloaded >= total || percent > lastPercent)) {
            lastPercent = percent;
            getNotificationBuilder().setContentTitle(buildContentText()).setProgress(indeterminate ? 0 : total, indeterminate ? 0 : downloaded, indeterminate).setAutoCancel(false);
            NotificationManager manager = getNotificationManager();
            Notification notification = builder.build();
            manager.notify(notificationId, notification);
            PushAutoTrackHelper.onNotify(manager, notificationId, notification);
        }
    }

    @Override
    protected void showCompleteNotification(String filePath) {
        super.showCompleteNotification(filePath);

        trackAdDf();

        LogUtil.logError("JASON", "displayDownloadingCompleteNotification");
        // The progress notification is cancelled before the completion state is posted under the
        // same id.
        getNotificationManager().cancel(notificationId);
        // The large icon is taken from the downloaded APK file itself.
        Bitmap iconB = PackageUtils.safeDrawableToBitmap(PackageUtils.getApkIcon(this, filePath));
        getNotificationBuilder().setContentTitle(appName + "下载完成");
        getNotificationBuilder().setContentText("点击立即安装");
        getNotificationBuilder().setContentIntent(createOpenPendingIntent(this, filePath));
        getNotificationBuilder().setProgress(0, 0, false);
        getNotificationBuilder().setAutoCancel(true);
        getNotificationBuilder().setLargeIcon(iconB);
        NotificationManager manager = getNotificationManager();
        Notification notification = getNotificationBuilder().build();
        manager.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(manager, notificationId, notification);
        // The installer is launched right away, besides the tap action. The install-side tracking
        // list is sent after that.
        PackageUtils.installApk(this, filePath);

        trackAdIs();
    }

    @Override
    protected void showFailedNotification(Intent intent) {
        super.showFailedNotification(intent);
        LogUtil.logError("JASON", "displayDownloadingFailedNotification");
        getNotificationManager().cancel(notificationId);
        // Tapping re-sends the intent that failed to this service, which queues the same download
        // again.
        getNotificationBuilder().setContentTitle(appName + "下载失败")
                .setContentText("点击重新下载")
                .setProgress(0, 0, false)
                .setContentIntent(createServicePendingIntent(intent))
                .setAutoCancel(true);
        NotificationManager manager = getNotificationManager();
        Notification notification = builder.build();
        manager.notify(notificationId, notification);
        PushAutoTrackHelper.onNotify(manager, notificationId, notification);
    }

    /**
     * df is sent on completion, after the base class has stored the SUCCESS record. Each list is
     * also logged as JSON.
     */
    private void trackAdDf() {
        if (adExt == null) {
            return;
        }
        VendorAdUtils.INSTANCE.trackBeiye(adExt.df);
        LogUtil.logInfo("BeiyeVendor", "adExt.df:" + GsonUtil.toJson6(adExt.df));
    }

    private void trackAdDs() {
        if (adExt == null) {
            return;
        }
        VendorAdUtils.INSTANCE.trackBeiye(adExt.ds);
        LogUtil.logInfo("BeiyeVendor", "adExt.ds:" + GsonUtil.toJson6(adExt.ds));
    }

    private void trackAdIs() {
        if (adExt == null) {
            return;
        }
        VendorAdUtils.INSTANCE.trackBeiye(adExt.is);
        LogUtil.logInfo("BeiyeVendor", "adExt.is:" + GsonUtil.toJson6(adExt.is));
    }
}
