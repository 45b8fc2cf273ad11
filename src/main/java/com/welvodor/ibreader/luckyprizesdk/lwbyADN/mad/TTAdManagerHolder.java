/*
 * Initializes the mediation SDK at most once per process, using a fixed configuration built around
 * the given appId. sInit is set only after initialize returns without throwing, so a failed
 * attempt lets a later init retry. If the builder throws, buildConfig returns null, and that null
 * is passed to initialize unchanged.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.mad;

import android.content.Context;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTAdManagerHolder {

    /**
     * Read and written only in doInit; BKAdImpl reaches doInit through main-thread posts.
     */
    private static boolean sInit;

    private static TTAdConfig buildConfig(String appId) {
        try {
            // network types on which direct downloads are allowed
            final int[] directDownLoadNetworkType = new int[]{4, 3, 5, 1};

            return new TTAdConfig.Builder()
                    .appId(appId)
                    .appName("示例阅读")
                    .openAdnTest(true)
                    .isPanglePaid(false)
                    .openDebugLog(true)
                    .usePangleTextureView(true)
                    .setPangleTitleBarTheme(1)
                    .allowPangleShowNotify(true)
                    .allowPangleShowPageWhenScreenLock(true)
                    .setPangleDirectDownloadNetworkType(directDownLoadNetworkType)
                    .needPangleClearTaskReset(new String[0])
                    .build();

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private static void doInit(Context context, String appId) {
        try {
            if(!sInit) {
                // Receives null here when buildConfig caught a failure.
                TTMediationAdSdk.initialize(context, buildConfig(appId));
                sInit = true;
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }


    public static void init(Context context, String appId) {
        doInit(context, appId);
    }


}
