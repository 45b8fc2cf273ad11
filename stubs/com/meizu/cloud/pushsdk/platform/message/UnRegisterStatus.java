// Stand-in for the Meizu (Flyme) push SDK's status message (not on Maven Central).
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {

    private boolean unRegisterSuccess;

    public boolean isUnRegisterSuccess() {
        return unRegisterSuccess;
    }
}
