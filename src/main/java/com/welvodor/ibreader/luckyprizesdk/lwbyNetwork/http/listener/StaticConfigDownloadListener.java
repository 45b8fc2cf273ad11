package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener;

/**
 * 静态配置文件下载结果
 */
public interface StaticConfigDownloadListener {
    void downloadSuccess();

    void downloadFail();
}
