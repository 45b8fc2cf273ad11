/*
 * Downloads an APK in a background service, shows its progress in a notification, checks its
 * SHA-256, and then either installs it or points the user to an app market. startDownload passes
 * url, filePath and sha256 as extras. onHandleIntent builds a Retrofit client whose callbacks run
 * on a single-thread executor, then blocks on a latch until a callback finishes. On a hash match
 * the callback posts a tap-to-install notification and starts the installer; all notifications
 * share notifyId and one lazily built builder, so each replaces the one before. Failures post a
 * retry notification, a main-thread toast and a server log entry.
 */
package com.sybevik.jianshu.ui.home;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import b.ae;
import b.y;

import com.sybevik.jianshu.ActivityTracker;
import com.sybevik.jianshu.api.interceptor.RequestInterceptor;
import com.sybevik.jianshu.api.service.DownloadService;
import com.sybevik.jianshu.common.util.ExceptionUtils;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.support.logger.JianShuLogger;
import com.sybevik.jianshu.support.logger.LogOnServerUtil;
import com.sybevik.jianshu.util.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DownloadApkService extends IntentService {
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Last percent shown in the notification; updateProgress compares against it to skip repeat
     * updates.
     */
    private int lastPercent;
    private final int notifyId = 1;
    /**
     * The single thread that runs the Retrofit callbacks, so file writing and hashing happen off
     * the main thread; onDestroy shuts it down.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Used by showToast, since callbacks run on the executor thread rather than the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * All three extras must be non-empty, or onHandleIntent logs and returns without downloading.
     */
    public static void startDownload(Context context, String url, String filePath, String sha256) {
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("url", url);
        intent.putExtra("filePath", filePath);
        intent.putExtra("sha256", sha256);
        context.startService(intent);
    }

    public DownloadApkService() {
        super("DownloadApkService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String mOriginalUrl = intent.getStringExtra("url");
        final String filePath = intent.getStringExtra("filePath");
        final String sha256 = intent.getStringExtra("sha256");
        if(TextUtils.isEmpty(mOriginalUrl) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(sha256)) {
            Log.d("DownloadApkService", "url filepath sha256 有一个为空，已终止下载app");
            return;
        }
        final File apkFile = new File(filePath);
        // An earlier file at filePath is deleted before the request starts, so a later failure
        // leaves no previous APK at that path.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        // 专用于下载apk的Retrofit对象
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://downloads.app.example/")
                .client(createHttpClient())
                .callbackExecutor(executor)
                .build();

        DownloadService downloadService = retrofit.create(DownloadService.class);

        Call<ae> call = downloadService.downloadApk(mOriginalUrl);
        // The start notification is posted before enqueueing, so it appears even if the request
        // fails at once.
        showStartNotification();
        // onHandleIntent must not return before a callback runs: IntentService can stop itself
        // afterwards, and onDestroy would then shut down the executor the callback needs. Each
        // callback counts the latch down exactly once.
        final CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new Callback<ae>() {
            @Override
            public void onResponse(Call<ae> call, Response<ae> response) {
                if(Logger.isDebug()) Log.d("TestIt", "onResponse() thread  " + Thread.currentThread().getName());
                BufferedInputStream is = null;
                byte[] buf = new byte[8192];
                int len = 0;
                BufferedOutputStream fos = null;
                try {
                    ae rb = response.d();
                    int progress = 0;
                    fos = new BufferedOutputStream(new FileOutputStream(apkFile));
                    is = new BufferedInputStream(rb.d());

                    // The value from rb.b() is cast to int and used as the total; progress counts
                    // the bytes actually read.
                    int total = (int) rb.b();
                    // Each read of up to 8192 bytes is written and then reported, so
                    // updateProgress runs once per chunk.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        progress += len;
                        updateProgress(progress, total);
                    }
                    // The streams are flushed and closed before hashing so the checksum covers the
                    // whole file; the second close in finally swallows any error.
                    fos.flush();
                    is.close();
                    fos.close();
                    // On a match the completion notification is posted and the installer is also
                    // opened immediately.
                    if(verifyChecksum(apkFile, sha256)) {
                        showCompleteNotification(filePath);
                        installApk(DownloadApkService.this, filePath);
                    } else {
                        // 下载文件完成
                        // 校验失败，提示去应用市场更新
                        if(ActivityTracker.getInstance().getTopActivity() == null) {
                            showToast("啊哦！下载似乎出了点小问题，建议您去应用市场更新！");
                            showMarketUpdateNotification(DownloadApkService.this);
                        } else {
                            CheckSumErrorActivity.start(DownloadApkService.this);
                        }
                        if(apkFile != null) {
                            // The mismatched file is removed so it cannot be installed from that
                            // path later.
                            apkFile.delete();
                        }
                        logDownloadError("check_sum_error", mOriginalUrl, sha256, "");
                    }
                    // Returning inside try still runs finally, which releases the latch.
                    return;
                } catch (Exception e) {
                    // Any exception thrown while writing, closing or verifying lands here and is
                    // logged as io_exception with its stack trace.
                    e.printStackTrace();
                    showFailedNotification(intent);
                    showToast("下载随记失败");
                    logDownloadError("io_exception", mOriginalUrl, sha256, ExceptionUtils.getStackTrace(e));
                } finally {
                    try {
                        if (is != null) is.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (fos != null) fos.close();
                    } catch (Exception e) {
                    }
                    done.countDown();
                }
            }

            @Override
            public void onFailure(Call<ae> call, Throwable t) {
                // Request-level failures get the same user-facing result as a stream error but are
                // logged as on_failure.
                if(Logger.isDebug()) Log.d("TestIt", "onFail () error " + t.toString() + " thread " + Thread.currentThread().getName());
                showFailedNotification(intent);
                showToast("下载随记失败");
                logDownloadError("on_failure", mOriginalUrl, sha256, ExceptionUtils.getStackTrace(t));
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets onHandleIntent return without waiting further.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds the client handed to Retrofit, registering a RequestInterceptor and a 10000 ms
     * setting; a new client is made for each intent.
     */
    private y createHttpClient(){
        return new y.a_2()
                .a(new RequestInterceptor())
                .b(10000L, TimeUnit.MILLISECONDS)
                .b();
    }

    private void showStartNotification() {
        ensureNotificationBuilder();
        notificationBuilder.d("开始下载随记app")
                .a("随记")
                .b("正在下载...")
                .b(false);
        getNotificationManager().notify(notifyId, notificationBuilder.a());
    }

    private void updateProgress(int progress, int total) {
        ensureNotificationBuilder();
        // Floating-point division keeps the fraction before rounding: progress 15 of total 1000
        // gives 1.5, which rounds to 2. A zero total does not throw, because the division is not
        // integer division.
        int percent = (int) Math.round((progress * 100D / total));
        // Notifies only when the rounded percent rises or progress reaches total. With lastPercent
        // 2, progress 20 of 1000 gives 2 and is skipped, while 25 rounds to 3 and is shown. When
        // progress is at or above total, every chunk notifies.
        if(progress >= total || percent > lastPercent) {
            // Don't update notification too often.
            lastPercent = percent;
            notificationBuilder.a("随记")
                    .b("正在下载...")
                    .setProgress(total, progress, false)
                    .b(false);
            getNotificationManager().notify(notifyId, notificationBuilder.a());
        }
    }

    private void showCompleteNotification(String apkPath) {
        ensureNotificationBuilder();
        // Tapping fires the one-shot install intent for the same path, and the progress bar is
        // cleared.
        notificationBuilder.a("下载完成")
                .b("点击立即安装")
                .a(createInstallIntent(this, apkPath))
                .setProgress(0, 0, false)
                .b(true);
        getNotificationManager().notify(notifyId, notificationBuilder.a());
    }

    private void showFailedNotification(Intent intent) {
        ensureNotificationBuilder();
        // The retry PendingIntent re-sends the original intent to this service, so a tap repeats
        // the download with the same url, filePath and sha256.
        notificationBuilder.a("下载失败")
                .b("点击重新下载")
                .setProgress(0, 0, false)
                .a(createRetryPendingIntent(intent))
                .b(true);
        getNotificationManager().notify(notifyId, notificationBuilder.a());
    }

    private void showMarketUpdateNotification(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Posts only if some app handles the market URI; otherwise the notification already shown
        // stays.
        if(intent.resolveActivity(context.getPackageManager()) != null) {
            ensureNotificationBuilder();
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.a("下载失败")
                    .b("apk文件异常，点击去应用市场更新")
                    .a(pendingIntent)
                    .b(true);
            getNotificationManager().notify(notifyId, notificationBuilder.a());
        }
    }

    private void ensureNotificationBuilder() {
        // One builder is created on first use and reused, so values set by one notification method
        // carry over to later ones unless overwritten.
        if (notificationBuilder == null) {
            int iconId = ExceptionUtils.getAppIconRes();
            Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), iconId);
            notificationBuilder = new NotificationCompat.Builder(this).a(iconId).setLargeIcon(iconBitmap);
        }
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private PendingIntent createInstallIntent(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);
    }

    private PendingIntent createRetryPendingIntent(Intent intent) {
        int flag = PendingIntent.FLAG_ONE_SHOT;
        return PendingIntent.getService(this, 0,
                intent, flag);
    }

    private boolean verifyChecksum(File file, String originSha256) {
        String currentSha256 = ExceptionUtils.getFileSha256(file);
        // An empty computed hash counts as a mismatch; the comparison is exact and case-sensitive,
        // and both hashes are logged on failure.
        if(TextUtils.isEmpty(currentSha256) || !currentSha256.equals(originSha256)) {
            // check sum 不匹配
            JianShuLogger.logCheckSumFailed(originSha256, currentSha256);
            return false;
        }
        return true;
    }

    private void installApk(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void showToast(final String msg) {
        // Toasts are posted to the main looper because callers run on the executor thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(DownloadApkService.this, msg);
            }
        });
    }

    /**
     * Sends one server log entry under module DOWNLOAD_APP_ERROR. Within this service, errorType
     * is check_sum_error, io_exception or on_failure, and extra holds a stack trace or an empty
     * string.
     */
    private static void logDownloadError(String errorType, String apkUrl, String originSha256, String errorMsg) {
        Map<String, String> param = new HashMap<>();
        param.put("logs[][module]", "DOWNLOAD_APP_ERROR");
        param.put("logs[][errorType]", errorType);
        param.put("logs[][apk_url]", apkUrl);
        param.put("logs[][sha_256]", originSha256);
        param.put("logs[][extra]", errorMsg);
        LogOnServerUtil.logError(param);
    }

}
