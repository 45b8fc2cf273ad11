/*
 * Downloads an APK over HTTP with Retrofit, streams it to a file and checks its SHA-256. Unless
 * the download is silent, it also shows progress and result notifications and opens the installer.
 * A caller builds DownloadParams, calls init, optionally calls setListener, and then calls start.
 * start enqueues the request and returns at once, and the response is handled on a single-thread
 * executor, where writeResponse saves and verifies the file. The listener gets onWorkBefore on the
 * caller's thread before the request, and onWorkAfter on the executor thread after success or
 * failure, after which the executor is shut down.
 */
package com.obrovan.wireless.upgrade.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.OkHttpClientManager;
import com.sybevik.jianshu.core.http.apiservices.ApiService;
import com.obrovan.jshulib.downloadservice.DownloadNotifier;
import com.obrovan.wireless.AppUpdateManager;
import com.obrovan.wireless.upgrade.ChecksumVerifier;
import com.obrovan.wireless.upgrade.CheckSumErrorActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jianshu.foundation.AppState;
import jianshu.foundation.util.LogUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ApkDownloader {
    /**
     * These are set by init and read by start and writeResponse, so init must run before start.
     */
    private Context context;
    private DownloadParams params;
    private DownloadWorkListener listener;
    private DownloadNotifier notifier;

    /**
     * Holds the inputs of one download. intent becomes the target of the retry notification, and
     * filePath is both the write target and the file handed to the installer. sha256 is the
     * expected checksum, and silent suppresses every notification, toast, install prompt and error
     * screen.
     */
    public static class DownloadParams {
        private Intent intent;
        private String filePath;
        private String sha256;
        private String url;
        private boolean silent;

        public DownloadParams(Intent intent, String filePath, String sha256, String url, boolean silent) {
            this.intent = intent;
            this.filePath = filePath;
            this.sha256 = sha256;
            this.url = url;
            this.silent = silent;
        }
    }

    public ApkDownloader() {
    }

    public void init(Context context, DownloadParams params) {
        this.context = context;
        this.params = params;
        this.notifier = new DownloadNotifier(context);
    }

    public void setListener(DownloadWorkListener listener) {
        this.listener = listener;
    }

    /**
     * start reads params and notifier directly, so calling it before init throws.
     */
    public void start() {
        if (listener != null) {
            listener.onWorkBefore();
        }
        // 非静默安装，显示通知
        if (!params.silent) {
            notifier.showTicker(context.getString(R.string.start_download_app));
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit.Builder will not build without a base URL; the download address itself is
        // passed per call as params.url.
        builder.baseUrl("https://downloads.example/");
        builder.client(OkHttpClientManager.getOkHttpClient());
        // A single thread of this download's own, so the callback runs off the main thread and
        // shutting it down there leaves a later start of a reused downloader its own.
        final ExecutorService executor = Executors.newFixedThreadPool(1);
        builder.callbackExecutor(executor);  // 设置让onResponse 的回调也执行在子线程
        Retrofit retrofit = builder.build();

        ApiService api = retrofit.create(ApiService.class);
        Call<ResponseBody> call = api.streamFileFromUrl(params.url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (LogUtil.isEnabled()) {
                    LogUtil.logInfo("DownloadApkService", "onResponse() thread  " + Thread.currentThread().getName());
                }
                // writeResponse catches any Exception itself, so onWorkAfter and the shutdown
                // below still run when saving fails.
                writeResponse(response);  // 调用writeResponse 保存Apk
                if (listener != null) {
                    listener.onWorkAfter();
                }
                // Lets the executor's single thread end once this callback returns.
                executor.shutdown();
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // A network or conversion failure gets the same retry notification and toast as
                // the failure paths in writeResponse, and the listener still hears onWorkAfter.
                if (!params.silent) {
                    notifier.showRetryNotification(params.intent, context.getString(R.string.download_failed), context.getString(R.string.download_retry));
                    SafeToast.showShort(context, "应用更新失败，建议您去应用市场更新！");
                }
                if (listener != null) {
                    listener.onWorkAfter();
                }
                executor.shutdown();
            }
        });
    }

    private void writeResponse(Response<ResponseBody> response) {
        File file = new File(params.filePath);
        // A previous file at the path is removed before anything is written, including when the
        // body turns out to be null.
        if (file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }

        //noinspection TryFinallyCanBeTryWithResources
        BufferedInputStream is = null;
        BufferedOutputStream os = null;
        try {
            ResponseBody rb = response.body();
            // Retrofit gives a null body for non-2xx responses. It returns here after the
            // failure notification, and the old file is already deleted.
            if (rb == null) {
                if (!params.silent) {
                    notifier.showRetryNotification(params.intent, context.getString(R.string.download_failed), context.getString(R.string.download_retry));
                    SafeToast.showShort(context, "应用更新失败，建议您去应用市场更新！");
                }
                return;
            }

            os = new BufferedOutputStream(new FileOutputStream(file));
            is = new BufferedInputStream(rb.byteStream());

            // Copies in 8 KiB chunks, and has_read accumulates the bytes so far. For example, a
            // 20,000-byte body read in full chunks reports 8192, 16384 and then 20000 against
            // total.
            byte data[] = new byte[8 * 1024];
            int has_read = 0;
            int count;
            // contentLength is -1 when the server sends no length, so total is then -1.
            int total = (int) rb.contentLength();
            while ((count = is.read(data)) != -1) {// 缓冲数据
                os.write(data, 0, count);
                has_read = has_read + count;
                if (!params.silent) {// 非静默安装，显示通知
                    notifier.updateProgress(has_read, total);
                }
            }
            // The streams are flushed and closed before verification so the checksum reads every
            // written byte. The finally block closes them again, which covers the exception paths.
            os.flush();
            is.close();
            os.close();

            // On a match the file stays in place. In silent mode nothing else happens here;
            // otherwise the completion notification is shown and installApk is called.
            if (ChecksumVerifier.verify(file, params.sha256)) {
                // 非静默安装，显示安装通知
                if (!params.silent) {
                    notifier.showCompleteNotification(params.filePath, context.getString(R.string.download_succeed), "点击立即安装");
                    AppUpdateManager.installApk(context, params.filePath);
                }
            } else {
                if (!params.silent) {
                    // In the foreground the user gets a toast and a market notification; from the
                    // background the error activity is started instead.
                    if (!AppState.isBackground()) {
                        SafeToast.showShort(context, "应用更新失败，建议您去应用市场更新！");
                        notifier.showMarketNotification(context, context.getString(R.string.download_failed), context.getString(R.string.check_sum_error_tips));
                    } else {  // 校验失败，显示提示页面
                        CheckSumErrorActivity.start(context);
                    }
                }
                // A file that fails the checksum is deleted in silent mode too.
                file.delete();
            }
        } catch (Exception e) {
            // Any failure while writing or verifying lands here, and a partly written file stays
            // at the path.
            e.printStackTrace();
            if (!params.silent) {
                notifier.showRetryNotification(params.intent, context.getString(R.string.download_failed), context.getString(R.string.download_retry));
                SafeToast.showShort(context, "应用更新失败，建议您去应用市场更新！");
            }
        } finally {
            // Each close is guarded on its own, so a failing input close still lets the output
            // stream close.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
