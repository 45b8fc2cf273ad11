// Stand-in for the ByteDance CSJ (Pangle) ad SDK (no registry serves it): only what the app calls.
package com.bytedance.sdk.openadsdk;

public interface ComplianceInfo {
    String getAppName();

    String getAppVersion();

    String getDeveloperName();

    String getPermissionUrl();

    String getPrivacyUrl();

    String getFunctionDescUrl();
}
