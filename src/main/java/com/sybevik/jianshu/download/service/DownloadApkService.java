/*
 * Downloads an update APK to a given path, checks its SHA-256, and then either installs it or
 * handles the failure. On Android O and later, startDownload hands the parameters to
 * JobSchedulerService and schedules a job; on older versions it starts this IntentService.
 * onHandleIntent starts an asynchronous Retrofit call and blocks on a latch until one of the two
 * callbacks finishes, because the service's work ends when that method returns. Unless the
 * download is silent, progress, completion, failure and market notifications all share one lazily
 * built builder and one notification ID. Errors are reported whether or not the download is
 * silent.
 */
package com.sybevik.jianshu.download.service;

import a.ae;
import a.y;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.util.FileHashUtils;
import jianshu.foundation.util.Logger;

import retrofit2.b_2;
import retrofit2.d;
import retrofit2.m;
import retrofit2.n;

public class DownloadApkService extends IntentService {
    /**
     * Static so the scheduler lookup is cached across calls to startDownload.
     */
    private static JobScheduler jobScheduler;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Every notification reuses ID 1, so each new state replaces the previous one in the shade.
     */
    private final int notificationId = 1;
    /**
     * The last percentage posted; updateProgress skips updates that do not raise it.
     */
    private int lastProgress;
    /**
     * A one-thread executor passed to the Retrofit builder and shut down in onDestroy.
     */
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);
    /**
     * Toasts must be shown on the main looper, but they are requested from the worker and callback
     * threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set from each intent at the start of onHandleIntent and read by the callbacks to decide
     * whether to show any UI.
     */
    private boolean silent;

    public DownloadApkService() {
        super("DownloadApkService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadExecutor.shutdown();
    }

    /**
     * @param context
     * @param url
     * @param filePath
     * @param sha256
     * @param silent   是否静默下载
     */
    public static void startDownload(Context context, String url, String filePath, String sha256, boolean silent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scheduleJobDownload(context, url, filePath, sha256, silent);
        } else {
            startServiceDownload(context, url, filePath, sha256, silent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private static void scheduleJobDownload(Context context, String url, String filePath, String sha256, boolean silent) {
        // The same four values are passed to JobSchedulerService under its own key names, followed
        // by a job for that component with ID 2001 and a minimum delay of 3 * 1000 = 3000 ms.
        // Scheduling again with the same ID replaces the pending job.
        Intent intent = new Intent(context, JobSchedulerService.class);
        intent.putExtra("MESSENGER_INTENT_KEY_URL", url);
        intent.putExtra("MESSENGER_INTENT_KEY_SHA256", sha256);
        intent.putExtra("MESSENGER_INTENT_KEY_FILEPATH", filePath);
        intent.putExtra("MESSENGER_INTENT_KEY_ISSILENTLY", silent);
        context.startService(intent);

        if (jobScheduler == null) {
            jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        ComponentName serviceComponent = new ComponentName(context.getPackageName(), JobSchedulerService.class.getName());
        JobInfo.Builder builder = new JobInfo.Builder(2001, serviceComponent);
        builder.setMinimumLatency(3 * 1000);
        JobInfo j = builder.build();
        jobScheduler.schedule(j);
    }

    private static void startServiceDownload(Context context, String url, String filePath, String sha256, boolean silent) {
        // These extra keys must match the ones read in onHandleIntent.
        Intent service = new Intent(context, DownloadApkService.class);
        service.putExtra("url", url);
        service.putExtra("filePath", filePath);
        service.putExtra("sha256", sha256);
        service.putExtra("isSilently", silent);
        context.startService(service);
    }


    @Override
    protected void onHandleIntent(final Intent intent) {
        // A missing flag defaults to silent, so such an intent shows no notifications or toasts.
        silent = intent.getBooleanExtra("isSilently", true);
        final String mOriginalUrl = intent.getStringExtra("url");
        final String filePath = intent.getStringExtra("filePath");
        final String sha256 = intent.getStringExtra("sha256");
        // All three values are required; if any is null or empty the download is dropped with only
        // a debug log and no report.
        if (TextUtils.isEmpty(mOriginalUrl) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(sha256)) {
            android.util.Log.d("DownloadApkService", "url filepath sha256 有一个为空，已终止下载app");
            return;
        }

        final File apkFile = new File(filePath);
        // Removes any earlier file at the target path before the new download is written there.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // The Retrofit instance is configured with a fixed base URL, the client from
        // createHttpClient and downloadExecutor. The download call itself is given mOriginalUrl.
        n retrofit = new n.a_2()
                .a("https://downloads.example/")
                .a(createHttpClient())
                .a(downloadExecutor)
                .a();
        DownloadApi fileDownloader = retrofit.a(DownloadApi.class);
        b_2<ae> call = fileDownloader.downloadFile(mOriginalUrl);

        if (!silent) {
            showDownloadingNotification();
        }
        // Each callback counts down exactly once: the success path in its finally block, the
        // failure path at its end. await therefore returns after whichever callback ran.
        final CountDownLatch done = new CountDownLatch(1);
        call.a(new d<ae>() {
            @Override
            public void a(b_2<ae> call, m<ae> response) {
                if (Logger.isDebug()) {
                    android.util.Log.d("TestIt", "onResponse() thread  " + Thread.currentThread().getName());
                }
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;

                try {
                    ae responseBody = response.e();

                    FileOutputStream fos = new FileOutputStream(apkFile);
                    bos = new BufferedOutputStream(fos);
                    bis = new BufferedInputStream(responseBody.d());

                    byte[] buffer = new byte[8192];
                    int read;
                    int soFarBytes = 0;
                    // totalBytes is only used for progress. For example, 4096 of 8192 bytes gives
                    // 50%.
                    int totalBytes = (int) responseBody.b();
                    while ((read = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, read);
                        soFarBytes += read;
                        if (!silent) {
                            updateProgress(soFarBytes, totalBytes);
                        }
                    }
                    bos.flush();
                    bis.close();
                    bos.close();

                    // The hash is computed only after the streams are flushed and closed, so it
                    // covers the complete file.
                    if (verifySha256(apkFile, sha256)) {
                        if (!silent) {
                            showDownloadCompleteNotification(filePath);
                            ApkFileUtils.installApk(DownloadApkService.this, filePath);
                        }
                    } else {
                        if (!silent) {
                            //检验不通过，就去应用市场更新
                            if (!isTopActivityOf("com.obrovan.harkui")) {
                                showToast("文件sha256校验失败，建议您去应用市场更新！");
                                showMarketUpdateNotification(DownloadApkService.this);
                            } else {
                                CheckSumErrorActivity.start(DownloadApkService.this);
                            }
                        }
                        // The mismatched file is deleted so it cannot be installed later, and the
                        // mismatch is reported even when the download is silent.
                        if (apkFile != null) {
                            apkFile.delete();
                        }
                        reportError("check_sum_error", mOriginalUrl, sha256, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!silent) {
                        showDownloadFailedNotification(intent);
                        showToast("下载墨页应用失败！");
                    }
                    reportError("io_exception", mOriginalUrl, sha256, ShortcutHelper.getStackTraceString(e));
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Counting down in finally releases onHandleIntent even when an exception was
                    // thrown.
                    done.countDown();
                }
            }

            @Override
            public void a(b_2<ae> call, Throwable t) {
                if (Logger.isDebug()) {
                    android.util.Log.d("TestIt", "onFail () error " + t.toString()
                            + " thread " + Thread.currentThread().getName());
                }
                if (!silent) {
                    showDownloadFailedNotification(intent);
                    showToast("下载墨页应用失败！");
                }
                reportError("on_failure", mOriginalUrl, sha256, ShortcutHelper.getStackTraceString(t));
                done.countDown();
            }
        });
        try {
            // Blocks the IntentService worker until the download finishes. An interrupt restores
            // the thread's flag and lets the method return.
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private boolean isTopActivityOf(String myPackage) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the topmost task is asked for; a null or empty result counts as not on top.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo topRunningTaskInfo = runningTaskInfos.get(0);
        ComponentName componentInfo = topRunningTaskInfo.topActivity;
        if (componentInfo.getPackageName().equals(myPackage)) {
            return true;
        }

        return false;
    }

    private y createHttpClient() {
        // Builds the HTTP client with LoggingInterceptor and three timeouts of 10, 10 and 30
        // seconds.
        return new y.a_2()
                .a(new LoggingInterceptor())
                .a(10, TimeUnit.SECONDS)
                .c(10, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .b();
    }

    private void showDownloadingNotification() {
        initNotificationBuilder();

        notificationBuilder.setTicker("开始下载墨页app")
                .setContentTitle("墨页")
                .setContentText("正在下载...").setAutoCancel(false);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private void updateProgress(int soFarBytes, int totalBytes) {
        initNotificationBuilder();

        // Math.round of 4,200,000 * 100.0 / 10,000,000 is 42. The method returns early unless the
        // percentage rises or the download is complete, which limits updates to roughly one per
        // percent while still always posting the final chunk.
        int percent = (int) (Math.round((soFarBytes * 100.0) / totalBytes));
        if (soFarBytes < totalBytes && percent <= lastProgress) {
            return;
        }
        lastProgress = percent;
        notificationBuilder.setContentTitle("墨页").setContentText("正在下载...")
                .setProgress(totalBytes, soFarBytes, false).setAutoCancel(false);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private void showDownloadCompleteNotification(String filePath) {
        initNotificationBuilder();

        // setProgress(0, 0, false) removes the progress bar, and tapping the notification fires
        // the install intent.
        notificationBuilder.setContentTitle("下载完成").setContentText("点击立即安装")
                .setContentIntent(createInstallIntent(this, filePath))
                .setProgress(0, 0, false).setAutoCancel(true);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private void showDownloadFailedNotification(Intent intentForRetry) {
        initNotificationBuilder();

        // Tapping delivers the original intent to this service again, which restarts the whole
        // download.
        notificationBuilder.setContentTitle("下载失败").setContentText("点击重新下载")
                .setProgress(0, 0, false)
                .setContentIntent(createRetryPendingIntent(intentForRetry))
                .setAutoCancel(true);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private void showMarketUpdateNotification(Context appContext) {
        Uri uri = Uri.parse("market://details?id=" + appContext.getPackageName());
        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
        openMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market notification is posted only if some app resolves the market URI; otherwise
        // the toast is the only feedback.
        if (openMarketIntent.resolveActivity(appContext.getPackageManager()) != null) {
            initNotificationBuilder();
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    appContext, 0, openMarketIntent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentTitle("下载失败").setContentText("apk文件异常，点击去应用市场更新").setContentIntent(pendingIntent).setAutoCancel(true);
            getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }

    private void initNotificationBuilder() {
        // Built once and reused by every notification. The large icon is decoded from the same
        // resource as the small one.
        if (notificationBuilder == null) {
            int smallIconId = ShortcutHelper.getNotificationIcon();
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), smallIconId);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(smallIconId)
                    .setLargeIcon(largeIcon);
        }
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private PendingIntent createInstallIntent(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.parse("file://" + filePath);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent createRetryPendingIntent(Intent intentForRetry) {
        // FLAG_ONE_SHOT lets the retry intent fire only once.
        return PendingIntent.getService(this, 0, intentForRetry, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * @param file   待校验的文件
     * @param sha256 网络传过来的sha256校验码
     * @return boolean 校验是否成功
     */
    private boolean verifySha256(File file, String sha256) {
        String fileSha256 = FileHashUtils.getSha256(file);
        // An empty hash counts as a failure. The comparison is an exact, case-sensitive string
        // match, so the expected value must use the same format as FileHashUtils output, letter
        // case included.
        if (TextUtils.isEmpty(fileSha256) || !fileSha256.equals(sha256)) {
            //记录报错
            ChecksumLogger.logChecksumMismatch(sha256, fileSha256);
            return false;
        }
        return true;
    }

    private void showToast(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(DownloadApkService.this, msg);
            }
        });
    }

    private static void reportError(String errorType, String apkUrl, String originSha256, String extra) {
        // Packs the error into form-style log keys under module DOWNLOAD_APP_ERROR and passes them
        // to ErrorReporter; extra is empty for checksum errors and holds a stack trace otherwise.
        Map<String, String> param = new HashMap<>();
        param.put("logs[][module]", "DOWNLOAD_APP_ERROR");
        param.put("logs[][errorType]", errorType);
        param.put("logs[][apk_url]", apkUrl);
        param.put("logs[][sha_256]", originSha256);
        param.put("logs[][extra]", extra);
        ErrorReporter.report(param);
    }

}
