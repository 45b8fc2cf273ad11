package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener;

/**
 * 下载进度
 */
public interface DownloadListener {
    void uploadProgress(long total, long current);
}
