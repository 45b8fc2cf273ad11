/*
 * Chooses the API environment at startup. Debug builds ask the business bus whether the debug
 * environment is on, and other builds check for a marker file on external storage. A positive
 * answer switches ApiHost to environment 3; otherwise HTTP DNS IP addresses are initialized.
 */
package com.sybevik.jianshu.init

import android.annotation.SuppressLint
import android.app.Application
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated
import com.sybevik.jianshu.core.http.endpoint.ApiHost
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.debug.BuildTypeChecker
import jianshu.foundation.util.LogUtil
import java.io.File

object HarukiInitApi {
    private val TAG = "HarukiInitApi"

    @SuppressLint("SdCardPath")
    fun initAPIEnvironment(application: Application?) {
        if (BuildTypeChecker.isDebug()) {
            // The unchecked cast needs the bus to answer with a Boolean; null or any other type
            // throws here.
            val isDebugEnv = BusinessBus.post(application, "debug/isDebugEnv") as Boolean
            LogUtil.logError(TAG, "isDebugEnv = $isDebugEnv")
            if (isDebugEnv) {
                ApiHost.switchEnvironment(3)
            } else {
                HttpDnsUpdated.initializeIPAddress()
            }
        } else {
            // Only the file's existence matters, and its contents are never read.
            if (fileExist("/sdcard/IS_JIANSHU_TEST")) {
                ApiHost.switchEnvironment(3)
            } else {
                HttpDnsUpdated.initializeIPAddress()
            }
        }
    }

    private fun fileExist(path: String): Boolean {
        val file = File(path)
        return file.exists()
    }
}
