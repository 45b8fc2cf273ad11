/*
 * Runs downloads as an IntentService. startDownload packs the arguments into an explicit intent,
 * and onHandleIntent rebuilds them on the service's worker thread and drives one ApkDownloader. It
 * then blocks until the downloader reports onWorkAfter. Because IntentService handles intents one
 * at a time, a second request waits until the first download has finished.
 */
package com.obrovan.wireless.upgrade.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.CountDownLatch;

import com.obrovan.wireless.AppUpdateManager;

import jianshu.foundation.util.LogUtil;

/**
 * 服务类，用于显示下载apk的notification，包括下载错误时，sha256校验错误时的Notification
 */
public class DownloadApkService extends IntentService implements DownloadStarter {

    public DownloadApkService() {
        super("DownloadApkService");
    }

    /**
     * 开启下载的方法入口
     *
     * @param context  上下文
     * @param url      apk下载url
     * @param filePath apk存储文件路径
     * @param sha256   校验码
     * @param silent   是否静默更新  true 静默更新 false 显示下载进度通知栏
     */
    @Override
    public void startDownload(Context context, String url, String filePath, String sha256, boolean silent) {
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("KEY_SHA256", sha256);
        intent.putExtra("KEY_FILEPATH", filePath);
        intent.putExtra("KEY_IS_SILENTLY", silent);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing silent extra defaults to true, so such a request shows no notifications.
        boolean silent = intent.getBooleanExtra("KEY_IS_SILENTLY", true);
        String url = intent.getStringExtra("KEY_URL");
        String filePath = intent.getStringExtra("KEY_FILEPATH");
        String sha256 = intent.getStringExtra("KEY_SHA256");
        // All three values are required; without them the intent is dropped with only a log line
        // and no notification.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(sha256)) {
            LogUtil.logInfo("ALEX", "DownloadApkService url filepath sha256 有一个为空，已终止下载app");
            return;
        }

        ApkDownloader.DownloadParams params = new ApkDownloader.DownloadParams(intent, filePath, sha256, url, silent);
        ApkDownloader downloader = new ApkDownloader();
        // Counted down once in onWorkAfter, which ApkDownloader calls on its executor thread after
        // success or failure.
        final CountDownLatch finished = new CountDownLatch(1);
        downloader.setListener(new DownloadWorkListener() {
            @Override
            public void onWorkBefore() {
                LogUtil.logInfo("ALEX", "DownloadApkService onWorkBefore");
            }

            @Override
            public void onWorkAfter() {
                LogUtil.logInfo("ALEX", "DownloadApkService onWorkAfter");
                // Marks the update ready after every outcome, including failed downloads and
                // checksum mismatches.
                AppUpdateManager.setUpdateReady(true);
                finished.countDown();
            }
        });
        downloader.init(this, params);
        // Only enqueues the request, so wait here until the work ends to keep the service alive.
        downloader.start();
        try {
            finished.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting any longer for the download.
            Thread.currentThread().interrupt();
        }
    }
}
