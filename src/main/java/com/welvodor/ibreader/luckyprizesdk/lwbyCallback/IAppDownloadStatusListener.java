package com.welvodor.ibreader.luckyprizesdk.lwbyCallback;

/**
 * Receives download and install progress for an ad's app.
 */
public interface IAppDownloadStatusListener {

    /**
     * 下载或安装状态变化回调
     *
     * @param newStatus 当前最新状态
     * @param total     下载进度完成的总进度
     */
    void onStatusChanged(int newStatus, int total);
}
