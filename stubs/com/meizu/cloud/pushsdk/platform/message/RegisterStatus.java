// Stand-in for the Meizu (Flyme) push SDK's status message (not on Maven Central).
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {

    private String pushId;

    public String getPushId() {
        return pushId;
    }
}
