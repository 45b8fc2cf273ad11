package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener;

/**
 * 请求结果
 */
public interface RequestListener {
    void success(Object result);

    void fail(String message);
}
