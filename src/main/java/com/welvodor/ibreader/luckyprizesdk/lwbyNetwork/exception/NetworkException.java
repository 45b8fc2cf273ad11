package com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.exception;

/**
 * 网络请求错误: 1 no network, 2 request failed, 3 timeout, 4 HTTP status (the message), 5 other,
 * 6 storage.
 */
public class NetworkException extends Exception {
    private final int errorCode;

    public NetworkException(int errorCode) {
        this.errorCode = errorCode;
    }

    public NetworkException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
