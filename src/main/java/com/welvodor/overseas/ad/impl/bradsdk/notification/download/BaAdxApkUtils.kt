package com.welvodor.overseas.ad.impl.bradsdk.notification.download

import android.app.Activity
import android.content.Intent

object BaAdxApkUtils {
    /**
     * Opens the installed app; false when it is not installed or can't be opened.
     */
    @JvmStatic
    fun startAppByPackageName(activity: Activity?, packageName: String?): Boolean {
        if (activity == null || packageName.isNullOrEmpty()) return false
        return try {
            val intent = activity.packageManager.getLaunchIntentForPackage(packageName) ?: return false
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            true
        } catch (e: Throwable) {
            false
        }
    }
}
