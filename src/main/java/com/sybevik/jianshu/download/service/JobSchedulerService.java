/*
 * Downloads an APK file in the background, checks it against an expected SHA-256, and then offers
 * to install it or reports the mismatch. A scheduled job through onStartJob, or a retry intent
 * through onStartCommand, posts message 1001 to the handler, which runs startDownload on a new
 * thread. startDownload reads the URL, path and hash from instance fields, so onStartCommand must
 * have stored them first; if any is empty, nothing is downloaded. Retrofit delivers the callback
 * on the single-thread executor, where the body is streamed to disk. Every outcome ends by
 * stopping the service and cancelling all of the app's scheduled jobs.
 */
package com.sybevik.jianshu.download.service;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.sybevik.jianshu.ApkFileUtils;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.log.ChecksumLogger;
import com.sybevik.jianshu.core.log.ErrorReporter;
import com.sybevik.jianshu.core.http.DownloadApi;
import com.sybevik.jianshu.core.http.interceptor.LoggingInterceptor;
import com.sybevik.jianshu.download.CheckSumErrorActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.util.FileHashUtils;
import jianshu.foundation.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    /**
     * Every notification uses this one id, so each replaces the previous one instead of stacking.
     */
    private final int notificationId = 1;
    /**
     * These four fields are filled by onStartCommand and read later by startDownload and its
     * callbacks.
     */
    private String downloadUrl;
    private String filePath;
    private String sha256;
    private boolean isSilent;


    /**
     * showRetryNotification copies this intent and adds the retry flag; while it is null, no retry
     * notification is shown.
     */
    private Intent originalIntent;// 用于重新下载
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;

    /**
     * Highest percentage already pushed to the notification; updateProgress uses it to refresh at
     * most once per whole percent.
     */
    private int lastPercent;
    /**
     * With one thread, Retrofit callbacks for this service run one at a time and off the main
     * thread; onDestroy shuts it down.
     */
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);

    /**
     * The Handler binds to the looper of the thread that creates the service, so handleMessage and
     * the posted toasts run there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = false;
            int handleType = msg.what;
            switch (handleType) {
                case 1001://开始下载

                    // Running startDownload on a fresh thread keeps its file deletion and client
                    // setup off the handler's thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startDownload();
                        }
                    }).start();

                    handled = true;
                    break;
            }
            // Returning false for any other code lets the Handler fall back to its default
            // handling.
            return handled;
        }
    });


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves the fields from any earlier call unchanged.
        if (intent != null) {
            originalIntent = intent;
            downloadUrl = intent.getStringExtra("MESSENGER_INTENT_KEY_URL");
            filePath =intent.getStringExtra("MESSENGER_INTENT_KEY_FILEPATH");
            sha256 = intent.getStringExtra("MESSENGER_INTENT_KEY_SHA256");
            isSilent = intent.getBooleanExtra("MESSENGER_INTENT_KEY_ISSILENTLY", false);
            // Only intents carrying the retry flag, as built by showRetryNotification, start a
            // download here; other intents just load the fields for a later onStartJob.
            if (intent.getBooleanExtra("MESSENGER_INTENT_KEY_RETRY", false)) {
                handler.sendEmptyMessage(1001);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean handled = false;
        if( handler!=null){
            // The params ride along as msg.obj, but handleMessage does not read them. Returning
            // true tells JobScheduler that the work continues after this method returns; the job
            // is ended later by cancelAll in the download callbacks.
            Message message = Message.obtain(handler, 1001, params);
            handler.sendMessage(message);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (handler != null) {
            // This removes a start message that has not been handled yet; a download already
            // enqueued keeps running.
            handler.removeMessages(1001);
        }
        return false; // job任务就结束了

    }

    @Override
    public void onDestroy() {
        // Lets the callback thread end once any running task finishes.
        downloadExecutor.shutdown();
        super.onDestroy();
    }

    public void startDownload() {
        // All three values are required; if any is missing, the service stops and every job of
        // this app is cancelled instead.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(sha256)) {
            Log.d("DownloadApkService", "url filepath sha256 有一个为空，已终止下载app");
            stopSelf();
            ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
            return;
        }
        final File downloadFile = new File(filePath);
        // Any earlier file at the path is removed before the new download writes there.
        if (downloadFile.exists()) {
            downloadFile.delete();
        }
        // callbackExecutor makes onResponse and onFailure run on downloadExecutor's thread, so the
        // disk streaming in onResponse stays off the main thread.
        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl("https://downloads.jianshu.io/")
                        .client(buildHttpClient())
                        .callbackExecutor(downloadExecutor)
                        .build();
        Call<ResponseBody> call = retrofit.create(DownloadApi.class).download(downloadUrl);

        // Silent mode suppresses notifications, toasts, installation and prompts, but error
        // reports are still sent.
        if (!isSilent) {
            showDownloadingNotification();
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (Logger.isEnabled()) {
                    Log.d("TestIt", "onResponse() thread  " + Thread.currentThread().getName());
                }
                BufferedOutputStream bos = null;
                BufferedInputStream bis = null;
                try {
                    ResponseBody body = response.body();
                    bis = new BufferedInputStream(body.byteStream());
                    bos = new BufferedOutputStream(new FileOutputStream(downloadFile));
                    byte[] buffer = new byte[8 * 1024];
                    int downloaded = 0;
                    int count;
                    // The body length in bytes, narrowed to int, serves as the maximum for the
                    // progress bar in updateProgress.
                    int totalSize = (int) body.contentLength();
                    while ((count = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, count);
                        downloaded += count;
                        if (!isSilent) {
                            updateProgress(downloaded, totalSize);
                        }
                    }

                    // Both streams are closed before hashing so every byte is on disk; the finally
                    // block closes them again and ignores any errors.
                    bos.flush();
                    bis.close();
                    bos.close();
                    // 检测文件是否一致
                    if (verifySha256(downloadFile, sha256)) {
                        // On a match, a tap-to-install notification is shown and installation is
                        // also started at once.
                        if (!isSilent) {
                            // 下载完成
                            showCompleteNotification(filePath);
                            ApkFileUtils.install(JobSchedulerService.this, filePath);
                        }
                    } else {
                        // On a mismatch: if the top task's package differs from the given one, a
                        // toast and a market notification are shown; otherwise
                        // CheckSumErrorActivity opens. In both cases the file is deleted and the
                        // error is reported.
                        if (!isSilent) {
                            // sha256不一致，调转到市场去下载
                            if (!isTopActivity("com.obrovan.harkui")) {
                                showToast("文件sha256校验失败，建议您去应用市场更新！");
                                showMarketPrompt(JobSchedulerService.this);
                            } else {
                                // 在本应用内部，弹框提示
                                CheckSumErrorActivity.start(JobSchedulerService.this);
                            }
                        }
                        if (downloadFile != null) {
                            downloadFile.delete();
                        }
                        // A checksum report carries an empty extra field.
                        reportDownloadError("check_sum_error", downloadUrl, sha256, "");
                    }
                } catch (Exception e) {
                    // Any exception while streaming, hashing or prompting lands here and is
                    // reported with its stack trace; unless silent, the retry notification is
                    // shown.
                    e.printStackTrace();
                    if (!isSilent) {
                        showRetryNotification(originalIntent);
                        showToast("下载简书应用失败！");
                    }
                    reportDownloadError("io_exception", downloadUrl, sha256, ShortcutHelper.getStackTraceString(e));
                } finally {
                    if (bis != null) {
                        try{
                            bis.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Every path through onResponse reaches this point, ending both the service and
                // the job.
                stopSelf();
                ((JobScheduler) JobSchedulerService.this.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when the request itself fails, for example on a timeout or when no
                // connection can be made.
                if (Logger.isEnabled()) {
                    Log.d("TestIt", "onFail () error " + t.toString() + " thread " + Thread.currentThread().getName());
                }
                if (!isSilent) {
                    showRetryNotification(originalIntent);
                    showToast("下载简书应用失败！");
                }
                reportDownloadError("on_failure", downloadUrl, sha256, ShortcutHelper.getStackTraceString(t));
                stopSelf();
                ((JobScheduler) JobSchedulerService.this.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
            }
        });

    }

    /**
     * The read timeout applies to each read, not to the whole transfer, so a long download
     * survives as long as data arrives within 10 seconds.
     */
    private OkHttpClient buildHttpClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Auto-cancel stays off so a tap does not dismiss the notification during the download.
     */
    private void showDownloadingNotification() {
        ensureNotificationBuilder();
        notificationBuilder.setTicker("开始下载简书app").setContentTitle("简书")
                .setContentText("正在下载...")
                .setAutoCancel(false);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private void showMarketPrompt(Context appContext) {
        // Builds an app-store view of this package; the notification appears only if some activity
        // can handle it.
        Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
        gotoMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (gotoMarket.resolveActivity(appContext.getPackageManager()) != null) {
            ensureNotificationBuilder();
            // FLAG_ONE_SHOT lets the notification's tap fire only once.
            PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, gotoMarket, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentTitle("下载失败").setContentText("apk文件异常，点击去应用市场更新")
                    .setContentIntent(contentIntent).setAutoCancel(true);
            getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Tapping retry delivers the saved intent back to onStartCommand through getService, which
     * reloads the download fields and starts the download again.
     */
    private void showRetryNotification(Intent originalIntent) {
        // A service started without an intent has nothing to resend, so no retry notification
        // appears.
        if (originalIntent != null) {
            ensureNotificationBuilder();
            // Copying the intent keeps the stored one free of the retry flag; setProgress(0, 0,
            // false) removes the bar left by the download.
            notificationBuilder.setContentTitle("下载失败").setContentText("点击重新下载")
                    .setProgress(0, 0, false)
                    .setContentIntent(buildServicePendingIntent(new Intent(originalIntent).putExtra("MESSENGER_INTENT_KEY_RETRY", true)))
                    .setAutoCancel(true);
            getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Request code 0 with FLAG_ONE_SHOT; the intent targets this service, so a tap calls
     * onStartCommand.
     */
    private PendingIntent buildServicePendingIntent(Intent i) {
        return PendingIntent.getService(this, 0, i, PendingIntent.FLAG_ONE_SHOT);
    }

    private void ensureNotificationBuilder() {
        // The builder is built once and reused, so settings from an earlier notification, such as
        // a content intent, stay unless a later call overwrites them.
        if (notificationBuilder == null) {
            int smallIcon = ShortcutHelper.getNotificationIcon();
            Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), smallIcon);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(smallIcon).setLargeIcon(largeIcon);
        }
    }

    /**
     * The manager is looked up once and then cached.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void updateProgress(int progress, int max) {
        ensureNotificationBuilder();

        // Example: 40,960 of 1,000,000 bytes gives 4.096, which rounds to 4; a notification is
        // posted only if lastPercent is below 4.
        int percent = (int) Math.round(progress * 100.0 / max);
        // The progress >= max test forces a final update even when the percent equals lastPercent.
        if (progress >= max || percent > lastPercent) {
            lastPercent = percent;
            // The bar takes raw byte counts, not the percentage.
            notificationBuilder.setContentTitle("简书").setContentText("正在下载...")
                    .setProgress(max, progress, false)
                    .setAutoCancel(false);
            getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }

    private void showCompleteNotification(String filePath) {
        ensureNotificationBuilder();
        notificationBuilder.setContentTitle("下载完成").setContentText("点击立即安装")
                .setContentIntent(buildInstallIntent(this, filePath))
                .setProgress(0, 0, false)
                .setAutoCancel(true);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private PendingIntent buildInstallIntent(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file URI with the APK MIME type opens the package installer.
        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在service里需要必须加这个
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private boolean verifySha256(File downloadFile, String originSha256) {
        String fileSha256 = FileHashUtils.sha256(downloadFile);
        // An empty hash counts as a mismatch; otherwise the strings must be exactly equal, case
        // included. The mismatch is logged before returning.
        if (TextUtils.isEmpty(fileSha256) || !fileSha256.equals(originSha256)) {
            ChecksumLogger.logChecksumMismatch(originSha256, fileSha256);
            return false;
        } else {
            return true;
        }
    }

    private boolean isTopActivity(String myPackage) {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; an empty or null list counts as not on top.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list == null || list.isEmpty()) {
            return false;
        }
        ComponentName componentInfo = list.get(0).topActivity;
        String topPackage = componentInfo.getPackageName();
        return topPackage.equals(myPackage);
    }

    private void showToast(final String msg) {
        // The toast is posted to the handler's thread, because callers run on the callback or
        // download thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(JobSchedulerService.this, msg);
            }
        });
    }

    /**
     * The extra field carries a stack trace for failures and is empty for checksum mismatches.
     */
    private static void reportDownloadError(String errorType,String apkUrl,String originSha256,String extra){
        Map<String, String> param = new HashMap<>();
        param.put("logs[][module]", "DOWNLOAD_APP_ERROR");
        param.put("logs[][errorType]", errorType);
        param.put("logs[][apk_url]", apkUrl);
        param.put("logs[][sha_256]", originSha256);
        param.put("logs[][extra]", extra);
        ErrorReporter.report(param);
    }
}
