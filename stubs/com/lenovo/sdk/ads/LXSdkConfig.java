// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads;

import com.lenovo.sdk.ads.compliance.LXComplianceController;

public class LXSdkConfig {
    public void setAppId(String appId) {
    }

    public void setMultiProcess(boolean multiProcess) {
    }

    public void printLog(boolean print) {
    }

    public void complianceController(LXComplianceController controller) {
    }
}
