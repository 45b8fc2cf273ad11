/*
 * Reports an ad install when a package is newly installed or updated. onReceive takes the package
 * name from the intent's data URI and passes it to reportInstalledApk. That method looks up the
 * package's download record and, only when one exists, tracks and logs its inst value.
 */
package com.sybevik.jianshu.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrovan.jshulib.ad.util.AdTrackUtil
import com.obrovan.jshulib.downloadservice.DownloadApkRecords
import jianshu.foundation.util.Logger
import jianshu.foundation.util.ObjectFormatter

/**
 *安装回调
 */
class AppInstallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val packageName = intent?.data?.schemeSpecificPart
        when (intent?.action) {
            Intent.ACTION_PACKAGE_REPLACED -> {
                reportInstalledApk(packageName)
            }
            Intent.ACTION_PACKAGE_ADDED -> {
                // An update also sends ACTION_PACKAGE_REPLACED, so skipping replacing adds reports
                // each update once.
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    reportInstalledApk(packageName)
                }
            }
        }
    }

    private fun reportInstalledApk(packageName: String?) {
        packageName?.run {
            val adApkInfo = DownloadApkRecords.getApkInfo(this)
            if (null != adApkInfo) {
                AdTrackUtil.track(adApkInfo.adExt?.inst)
                Logger.log("BeiyeVendor", "adExt?.inst:" + ObjectFormatter.format(adApkInfo.adExt?.inst))
            }
        }
    }
}
