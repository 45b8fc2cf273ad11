package com.sybevik.jianshu.download.debug;

import com.sybevik.jianshu.core.http.models.AppReleaseInfo;

import jianshu.foundation.util.DeviceUtil;

/**
 * Debug switch of the update check: while enabled, the check offers the debug release instead of the
 * server's answer. It is off unless a debug build turns it on.
 */
public class DebugUpdateConfig {

    public static boolean enabled = false;

    /**
     * A release one build above the installed app, with the same version name, so the update
     * dialogs can be tried.
     */
    public static AppReleaseInfo getDebugRelease() {
        AppReleaseInfo release = new AppReleaseInfo();
        release.version = DeviceUtil.getVersionName();
        release.build = DeviceUtil.getVersionCode() + 1;
        release.notify_build_change = true;
        return release;
    }
}
