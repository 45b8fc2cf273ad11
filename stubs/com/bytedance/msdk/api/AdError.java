// Stand-in for the ByteDance GroMore mediation ad SDK (no registry serves it): only what the app calls.
package com.bytedance.msdk.api;

public class AdError {
    public int code;
    public String message;
    public int thirdSdkErrorCode;
    public String thirdSdkErrorMessage;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
