package com.welvodor.overseas.ad.impl.bradsdk.download;

import com.welvodor.overseas.ad.impl.bradsdk.model.ApkInfo;

/**
 * 下载进度回调, told on the main thread.
 */
public interface OnApkDownloadListener {
    void downloadIdle();

    void downloadStart();

    void downloadContinue();

    void downloadFinish(ApkInfo info);

    void downloadPause();

    void updateProgress(int max, int progress);

    void downloadFail();
}
