/*
 * Downloads an app package in the background when the service is run as a job, and reports
 * progress through a single notification. onStartCommand saves the URL, the target path and the
 * starting intent. onStartJob hands the job to a Handler, whose callback starts a thread that runs
 * startDownload. That method queues an asynchronous request whose callbacks run on a single-thread
 * executor. The callbacks copy the response into the file while updating a progress bar, then show
 * an install or retry notification, stop the service and cancel all of the app's jobs. The
 * notification builder, the manager and the last shown percentage are shared fields reused across
 * these steps.
 */
package com.obrovan.jshulib.downloadservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.sybevik.jianshu.common.util.ApkInstallUtil;
import com.sybevik.jianshu.common.util.AppIconUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.DownloadApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.Logger;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 下载app服务
 * */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {

    /**
     * Kept so a failure notification can send this same intent back to the service as a retry.
     */
    private Intent retryIntent;

    /**
     * Both are read from intent extras in onStartCommand; startDownload refuses to run while
     * either is null or empty.
     */
    private String downloadUrl;
    private String filePath;

    /**
     * Every notify call uses this one id, so the start, progress, failure and install states
     * replace each other in one notification.
     */
    private final int notificationId = 1;
    /**
     * Created once by ensureNotificationBuilder and then reused, so settings made for one state
     * carry into the next unless they are overwritten.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Last percentage shown; updateProgress re-notifies only when the new value is higher or the
     * download is complete.
     */
    private int lastPercent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent leaves any values saved earlier in place.
        if (intent != null) {
            this.retryIntent = intent;
            downloadUrl = intent.getStringExtra("MESSENGER_INTENT_KEY_URL");
            filePath = intent.getStringExtra("MESSENGER_INTENT_KEY_FILEPATH");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean bool = false;
        if (handler != null) {
            // Message 1001 carries the job parameters to the handler; returning true tells the
            // scheduler the job keeps working after this method returns.
            Message msg = Message.obtain(handler, 1001, params);
            handler.sendMessage(msg);
            bool = true;
        }
        return bool;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // This drops only a 1001 message still waiting in the queue; a download thread that has
        // already started keeps running. Returning false asks the scheduler not to reschedule the
        // job.
        if (handler != null) {
            handler.removeMessages(1001);
        }
        return false;
    }

    /**
     * Created during construction, so it runs on the thread that built the service, which is the
     * main thread; showToast relies on this to reach a looper thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bool = false;

            switch (msg.what) {
                case 1001: {
                    // The download setup runs on its own thread so the handler's thread is not
                    // blocked by file and request work.
                    Thread downloadAppThread =  new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startDownload();
                        }
                    });
                    downloadAppThread.start();
                    bool = true;
                }
                break;
            }

            return bool;
        }
    });

    /**
     * Retrofit delivers both callbacks here, so the file writing in onResponse runs on this single
     * worker thread; onDestroy shuts it down.
     */
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);

    @Override
    public void onDestroy() {
        downloadExecutor.shutdown();
        super.onDestroy();
    }

    public void startDownload() {
        // TextUtils.isEmpty treats null and empty alike, so a missing extra ends the work here,
        // before any file or network activity.
        if (TextUtils.isEmpty(downloadUrl) || "".equals(downloadUrl) || TextUtils.isEmpty(filePath) || "".equals(filePath)) {
            Log.d("DownloadApkService", "url filepath sha256 有一个为空，已终止下载app");
            return;
        }

        File file = new File(filePath);
        // Removes any earlier file at the path before the request is made.
        if (file.exists()) {
            file.delete();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://downloads.example/")
                .client(createHttpClient())
                .callbackExecutor(downloadExecutor)
                .build();

        Call<ResponseBody> call = retrofit.create(DownloadApi.class).download(downloadUrl);
        // The start notification appears before the request is queued, so it shows even if the
        // request fails at once.
        showStartNotification();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (Logger.isDebug()) {
                    Log.d("TestIt", "onResponse() " + "thread " + " " + Thread.currentThread().getName());
                }
                BufferedInputStream is = null;
                BufferedOutputStream bos = null;
                try {
                    ResponseBody body = response.e();
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    is = new BufferedInputStream(body.d());
                    byte[] buf = new byte[8192];
                    int len;
                    int bytesWritten = 0;
                    // This total sets both the percentage and the progress bar maximum in
                    // updateProgress.
                    int bytesTotal = (int) body.b();
                    // Each chunk of up to 8192 bytes is written before it is reported, so progress
                    // tracks bytes actually written to the file.
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                        bytesWritten += len;
                        updateProgress(bytesWritten, bytesTotal);
                    }
                    bos.flush();
                    is.close();
                    bos.close();
                    // Reached only after the whole body has been copied and flushed; any exception
                    // in the loop goes to the failure path instead.
                    showInstallNotification(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailureNotification(retryIntent);
                    showToast("下载笔记应用失败！");
                    // The exception is posted on the business bus under this route so it can be
                    // reported.
                    BusinessBus.post(null, "mainApps/postException2Bugly", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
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
                }

                // Reached on both success and failure: the service stops itself and cancels every
                // job this app has scheduled.
                JobSchedulerService.this.stopSelf();
                JobScheduler jobScheduler = (JobScheduler) JobSchedulerService.this.getSystemService(JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (Logger.isDebug()) {
                    Log.d("TestIt", "onFail () " + "error " + t.toString() + " thread " + Thread.currentThread().getName());
                }

                // Failure before any response gets the same retry notification, toast and report
                // as a failed copy.
                showFailureNotification(retryIntent);
                showToast("下载笔记应用失败！");
                BusinessBus.post(null, "mainApps/postException2Bugly", t);
                JobSchedulerService.this.stopSelf();
                JobScheduler jobScheduler = (JobScheduler) JobSchedulerService.this.getSystemService(JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
            }
        });
    }

    /**
     * A new client is built on each startDownload call, so nothing is shared between downloads; it
     * carries a fresh HttpInterceptor from the core http package.
     */
    private OkHttpClient createHttpClient() {
        return new OkHttpClient.Builder()
                .a(new com.sybevik.jianshu.core.http.interceptor.HttpInterceptor())
                .a(10L, TimeUnit.SECONDS)
                .c(10L, TimeUnit.SECONDS)
                .b(30, TimeUnit.SECONDS)
                .b();
    }

    private void showStartNotification() {
        ensureNotificationBuilder();
        // Auto-cancel is off, so tapping does not dismiss the notification while the download is
        // running.
        notificationBuilder.setTicker("开始下载笔记app")
                .setContentTitle("笔记")
                .setContentText("正在下载...")
                .setAutoCancel(false);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private void showFailureNotification(Intent next) {
        // Without a saved intent there is nothing to retry, so no failure notification is shown.
        if (next != null) {
            ensureNotificationBuilder();
            // setProgress(0, 0, false) removes the bar that updateProgress left on the shared
            // builder.
            notificationBuilder.setContentTitle("下载失败")
                    .setContentText("点击重新下载")
                    .setProgress(0, 0, false)
                    .setContentIntent(createRetryPendingIntent(next))
                    .setAutoCancel(true);
            getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }

    private PendingIntent createRetryPendingIntent(Intent next) {
        // Tapping starts this service with the saved intent, which reaches onStartCommand and
        // reloads the URL and path; FLAG_ONE_SHOT limits the retry to a single use.
        return PendingIntent.getService(this, 0, next, PendingIntent.FLAG_ONE_SHOT);
    }

    private void ensureNotificationBuilder() {
        // The large icon is decoded from the same resource as the small icon, and only on first
        // use.
        if (notificationBuilder == null) {
            int smallIconResId = AppIconUtil.getNotificationSmallIcon();
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), smallIconResId);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(smallIconResId)
                    .setLargeIcon(largeIcon);
        }
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private void updateProgress(int bytesWritten, int bytesTotal) {
        ensureNotificationBuilder();
        // Example: 16384 of 1,000,000 bytes gives round(1.6384) = 2, so if lastPercent is 1 the
        // bar is updated, while a later chunk that still rounds to 2 is skipped.
        int percent = (int) Math.round(bytesWritten * 100.0 / bytesTotal);
        // The byte check forces one last update at completion even if the percentage did not rise.
        if (bytesWritten >= bytesTotal || percent > lastPercent) {
            lastPercent = percent;
            notificationBuilder.setContentTitle("笔记")
                    .setContentText("正在下载...")
                    .setProgress(bytesTotal, bytesWritten, false)
                    .setAutoCancel(false);
            getNotificationManager().notify(notificationId, notificationBuilder.build());
        }
    }

    private void showInstallNotification(String filePath) {
        ensureNotificationBuilder();
        // Tapping opens the install intent for the downloaded file, and the progress bar is
        // cleared from the shared builder.
        notificationBuilder.setContentTitle("下载完成")
                .setContentText("点击立即安装")
                .setContentIntent(createInstallPendingIntent(this, filePath))
                .setProgress(0, 0, false)
                .setAutoCancel(true);
        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private PendingIntent createInstallPendingIntent(Context context, String filePath) {
        // Uses request code 0 and FLAG_ONE_SHOT; the intent comes from ApkInstallUtil for the file
        // at filePath.
        return PendingIntent.getActivity(context, 0, ApkInstallUtil.Companion.getInstallIntent(context, filePath), PendingIntent.FLAG_ONE_SHOT);
    }

    private void showToast(final String msg) {
        // Posted to the handler because callers run on the executor thread, which has no looper
        // for showing a toast.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(JobSchedulerService.this, msg);
            }
        });
    }
}
