// Stand-in for the Tencent GDT (Youlianghui) ad SDK (no registry serves it): only what the app calls.
package com.qq.e.ads.nativ;

public interface NativeUnifiedADAppMiitInfo {
    String getAppName();

    String getAuthorName();

    long getPackageSizeBytes();

    String getPermissionsUrl();

    String getDescriptionUrl();

    String getPrivacyAgreement();

    String getVersionName();
}
