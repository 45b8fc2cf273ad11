/*
 * Runs one URL download per queued intent, writing the response body to the intent's filePath.
 * onHandleIntent only starts the request; OkHttp runs it asynchronously and reports through a
 * main-looper handler. Every message except progress carries its intent, so readDownload resets
 * the shared downloadUrl and adExt before each hook. The @CallSuper hooks keep ApkInfoCache in
 * step: a DOWNLOADING record at start, SUCCESS on completion, and removal on failure.
 */
package com.obrovan.jshulib.downloadservice;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;

import com.sybevik.jianshu.common.util.PackageUtils;
import com.sybevik.jianshu.core.http.HttpClientProvider;
import com.sybevik.jianshu.core.http.models.ad.ADApkInfo;
import com.sybevik.jianshu.core.http.models.ad.ADExt;
import com.sybevik.jianshu.core.http.models.ad.DownloadState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jianshu.foundation.bus.BusinessBus;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaseDownloadService extends IntentService {

    protected ADExt adExt;

    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Codes: 1 start, 2 progress, 3 complete, 4 failed.
                case 1:
                    readDownload((Intent) msg.obj);
                    showStartNotification();
                    break;
                case 2:
                    // Progress carries no intent, so it uses whatever fields the last message set.
                    DownloadProgress progress = (DownloadProgress) msg.obj;
                    if (progress != null) {
                        updateProgress(progress.downloaded, progress.total);
                    }
                    break;
                case 3:
                    readDownload((Intent) msg.obj);
                    showCompleteNotification(((Intent) msg.obj).getStringExtra("filePath"));
                    break;
                case 4:
                    readDownload((Intent) msg.obj);
                    showFailedNotification((Intent) msg.obj);
                    break;
            }
            return true;
        }
    });
    private String downloadUrl;

    public BaseDownloadService() {
        super("BaseDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The url and filePath extras are required; a null filePath makes new File throw.
        final String url = intent.getStringExtra("url");
        final String filePath = intent.getStringExtra("filePath");
        final File file = new File(filePath);
        // A leftover file from an earlier attempt is removed before the new download starts.
        if (file.exists()) {
            file.delete();
        }

        // Sent before the request is enqueued, so the start message is queued ahead of any
        // progress or result message.
        handler.obtainMessage(1, intent).sendToTarget();

        // 创建一个Request
        final Request request = new Request.Builder().url(url).build();
        HttpClientProvider.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the partial file is deleted, the failed message is sent and
                // the exception is reported.
                file.delete();
                handler.obtainMessage(4, intent).sendToTarget();
                BusinessBus.post(null, "mainApps/postException2Bugly", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[8192];
                int len;
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    // A non-2xx status is thrown into the catch below, so it is handled like a
                    // read error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    ResponseBody body = response.body();
                    bos = new BufferedOutputStream(new FileOutputStream(file));
                    bis = new BufferedInputStream(body.byteStream());

                    // contentLength is -1 when the length is unknown, which reaches updateProgress
                    // as total <= 0.
                    long total = body.contentLength();
                    long sum = 0;

                    while ((len = bis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                        sum += len;

                        // One message per chunk of up to 8192 bytes. Hooks decide how often to
                        // redraw.
                        handler.obtainMessage(2, new DownloadProgress((int) sum, (int) total)).sendToTarget();
                    }
                    bos.flush();

                    bis.close();
                    bos.close();

                    // The completion message is delayed by 10 ms after the last progress message.
                    handler.sendMessageDelayed(handler.obtainMessage(3, intent), 10);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(4, intent).sendToTarget();
                    file.delete();
                    BusinessBus.post(null, "mainApps/postException2Bugly", e);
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
                    // The response is closed on every path, success or failure.
                    response.close();
                }
            }
        });
    }

    /**
     * Sets the fields to the download a message is about, on the main thread before its hook: the
     * downloads of queued intents run side by side, so each message carries its own intent.
     */
    @CallSuper
    protected void readDownload(Intent intent) {
        downloadUrl = intent.getStringExtra("url");
    }

    @CallSuper
    protected void showStartNotification() {
        ADApkInfo adApkInfo = new ADApkInfo();
        adApkInfo.setAdExt(adExt);
        adApkInfo.setDownloadState(DownloadState.DOWNLOADING);
        ApkInfoCache.putApkInfo(downloadUrl, adApkInfo);
    }

    protected void updateProgress(int downloaded, int total) {

    }

    @CallSuper
    protected void showCompleteNotification(String filePath) {
        ADApkInfo adApkInfo = new ADApkInfo();
        adApkInfo.setAdExt(adExt);
        adApkInfo.setFilePath(filePath);
        adApkInfo.setPackageName(PackageUtils.getApkPackageName(filePath));
        adApkInfo.setDownloadState(DownloadState.SUCCESS);
        ApkInfoCache.putApkInfo(downloadUrl, adApkInfo);
    }

    @CallSuper
    protected void showFailedNotification(Intent intent) {
        // Removing the entry means the URL no longer appears as downloading.
        ApkInfoCache.removeApkInfo(downloadUrl);
    }

    private static class DownloadProgress {
        int downloaded;
        int total;

        private DownloadProgress(int downloaded, int total) {
            this.downloaded = downloaded;
            this.total = total;
        }
    }
}
