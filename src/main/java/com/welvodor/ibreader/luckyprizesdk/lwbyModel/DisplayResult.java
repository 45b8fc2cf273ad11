package com.welvodor.ibreader.luckyprizesdk.lwbyModel;

/**
 * 展示失败的原因
 */
public class DisplayResult {
    private int errorCode;
    private String errorMsg;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
