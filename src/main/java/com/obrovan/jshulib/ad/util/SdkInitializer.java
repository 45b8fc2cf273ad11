/*
 * Initializes TTAdSdk through init, with a static flag so that only the first call reaches
 * TTAdSdk.init. The config is built during that first call.
 */
package com.obrovan.jshulib.ad.util;

import android.content.Context;

import com.sybevik.jianshu.common.config.AppConfigManager;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The manager of Chuanshanjia SDK
 */
public class SdkInitializer {

    /**
     * Set after TTAdSdk.init returns, so if init throws, a later call tries again.
     */
    private static boolean initialized = false;

    private static TTAdConfig buildAdConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("示例阅读")
                .titleBarTheme(1)
                .allowShowNotify(false)
                .directDownloadNetworkType(AppConfigManager.getInstance().isDirectDownloadEnabled() ? 4 : 2)
                .supportMultiProcess(false)
                .build();
    }

    private static void initSdk(Context context) {
        if (!initialized) {
            TTAdSdk.init(context, buildAdConfig(context));
            initialized = true;
        }
    }

    public static void init(Context context) {
        initSdk(context);
    }
}
