/*
 * Reports app installs and updates to ad tracking for packages that have a cached APK record,
 * using the install data in that record's ad extension. A plain install is reported from the added
 * broadcast. An update is reported only from the replaced broadcast, because the added broadcast
 * that comes with it carries the replacing flag and is skipped.
 */
package com.obrovan.jshulib.downloadservice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrovan.jshulib.ad.util.VendorAdUtils
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil

/**
 *  安装APP完成事件的广播
 */
class AppInstallReceiver : BroadcastReceiver() {
    /**
     *  APP安装完成上报
     */
    private fun trackInstallAppFinish(packageName: String?) {
        if (packageName == null) {
            return
        }
        // Packages without a cached APK record are ignored, so only downloads known to the cache
        // are reported.
        val apkInfo = ApkInfoCache.findByPackageName(packageName) ?: return
        VendorAdUtils.trackBeiye(apkInfo.adExt?.inst)
        LogUtil.logInfo("BeiyeVendor", "adExt?.inst:${GsonUtil.toJson6(apkInfo.adExt?.inst)}")

    }


    override fun onReceive(context: Context?, intent: Intent?) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
        // The broadcast data URI has the form package:<name>, so the scheme-specific part is the
        // package name.
        val packageName = intent?.data?.schemeSpecificPart
        when (intent?.action) {
            Intent.ACTION_PACKAGE_ADDED -> if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) trackInstallAppFinish(packageName)
            Intent.ACTION_PACKAGE_REPLACED -> trackInstallAppFinish(packageName)
        }
    }

}
