// Stand-in for the Meizu (Flyme) push SDK's base status message (not on Maven Central).
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {

    public static final String SUCCESS_CODE = "200";

    private String code;

    public String getCode() {
        return code;
    }
}
