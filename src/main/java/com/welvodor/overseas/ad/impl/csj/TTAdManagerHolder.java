/*
 * Initializes the ad SDK once per process and hands out its ad manager. init passes straight to
 * doInit. doInit builds a configuration with a privacy controller and calls TTAdSdk.init only
 * while the static sInit flag is false, so repeat calls only log. get returns the manager from
 * TTAdSdk.
 */
package com.welvodor.overseas.ad.impl.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.util.AppUtils;
import com.welvodor.overseas.AppInfo;

public class TTAdManagerHolder {
    private static final String TAG = "ad_ad";
    /**
     * SDK 是否已初始化
     */
    private static boolean sInit;

    private static TTAdConfig buildConfig(Context context, String appId) {
        // The controller refuses location, Android ID, phone state, Wi-Fi state and the alist
        // capability. External-storage writing follows AppUtils.permissionDialogShow, and the OAID
        // comes from AppInfo.
        TTCustomController ttCustomController = new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return AppUtils.permissionDialogShow();
            }

            @Override
            public String getDevOaid() {
                return AppInfo.getOaid();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean alist() {
                return false;
            }
        };
        // Notifications are allowed and debug and multi-process support are off. The app name,
        // title bar theme and direct-download network types are fixed values.
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName("示例应用")
                .titleBarTheme(0)
                .customController(ttCustomController)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .directDownloadNetworkType(4, 1)
                .build();
    }

    public static void init(Context context, String appId) {
        doInit(context, appId);
    }

    private static void doInit(Context context, String appId) {
        // Logs the current flag and app ID on every call, including calls that skip
        // initialization.
        Trace.d("ad_ad_lm", "初始化穿山甲广告 " + sInit + " " + appId);
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context, appId));
            // Set only after init returns, so a throw from init leaves the flag false and a later
            // call tries again.
            sInit = true;
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

}
