// Stand-in for the Lenovo ad SDK (no registry serves it): only what the app calls.
package com.lenovo.sdk.ads.nativ;

public interface LXNativeAppInfo {
    String getAppName();

    String getAuthorName();

    String getVersionName();

    String getDescriptionUrl();

    String getPermissionsUrl2();

    String getPrivacyAgreementUrl();
}
