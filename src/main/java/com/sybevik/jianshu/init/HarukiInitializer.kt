/*
 * Runs app startup. setContext stores the Application and shares it with the global context
 * holders, then doLaunching records the start time and runs initialization. RxJava settings, the
 * router, the database and the Glide tag always run. API environment, trackers, lifecycle
 * registration and SDKs wait for a stored privacy-policy consent. Slower work goes to a serial
 * background executor, which also stores the cold-launch duration measured between launchTime and
 * endTime.
 */
package com.sybevik.jianshu.init

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.AsyncTask
import android.os.Process
import android.text.TextUtils
import android.util.Log
import com.sybevik.jianshu.appstate.ActivityStack
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.PackageUtils
import com.sybevik.jianshu.core.db.manager.GreenDaoManager
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated
import com.sybevik.jianshu.core.http.endpoint.ApiHost
import com.sybevik.jianshu.core.logging.CrashCollector
import com.sybevik.jianshu.core.logging.LogReporter
import com.sybevik.jianshu.core.sntp.SntpTimeManager
import com.sybevik.jianshu.core.user.AppLifecycleTracker
import com.sybevik.jianshu.core.utils.AppContextHolder
import com.bumptech.glide.request.target.ViewTarget
import com.obrovan.haruki.R
import com.obrovan.jshulib.ad.util.SdkInitializer
import com.obrovan.wireless.tracker.EventTracker
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.plugins.RxJavaPlugins
import jianshu.foundation.AppState
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.bus.BusinessBusManager
import jianshu.foundation.debug.BuildTypeChecker
import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.AuthSignUtils
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.SettingsPrefs
import java.io.File
import java.util.Date

@Suppress("CheckResult")
class HarukiInitializer {
    private val TAG = "HarukiInitializer"
    /**
     * Set by setContext; until then every init call below receives null.
     */
    var app: Application? = null
    /**
     * Timestamps for the cold-launch measurement, reset to 0 once the cost is saved.
     */
    private var launchTime: Long = 0L
    private var endTime: Long = 0L

    /**
     * Call setContext first so app and the global contexts are set before init runs.
     */
    fun doLaunching() {
        launchTime = System.currentTimeMillis()
        initHaruki()
    }

    fun setContext(application: Application) {
        this.app = application
        AppState.setContext(application)
        AppContext.setContext(application)
        AppContextHolder.setAppContext(application)
    }

    private fun initRxPurgeProperties() {
        // RxJava 2 reads these properties when its scheduler classes load, so they must be set
        // before any scheduler is used.
        System.setProperty("rx2.purge-enabled", "true")
        System.setProperty("rx2.purge-period-seconds", "3600")
        // Errors RxJava cannot deliver are only logged, instead of reaching the default handler.
        RxJavaPlugins.setErrorHandler(Consumer { t: Throwable ->
            LogUtil.logVerbose("rxjava", t.message)

        })
    }

    private fun initHaruki() {
        LogUtil.logError("HarukiInitializer", "initHaruki...")
        initRxPurgeProperties()
        //init router
        BusinessBusManager.init()
        GreenDaoManager.getInstance().init(app)
        setGlideTagId()
        PackageUtils.disableHiddenApiWarning()
        // Everything in the block below runs only after the user has agreed to the privacy policy.
        val isAgreePrivacyPolicy = SettingsPrefs.getBoolean4("is_agree_privacy_policy")

        if (isAgreePrivacyPolicy) {
            HarukiInitApi.initAPIEnvironment(app)

            EventTracker.initThirdPartySdks(app)
            ActivityStack.getInstance().register(app)
            AppLifecycleTracker.getInstance().register(app)
            // The crash collector is set up for every build type except release.
            if (!BuildTypeChecker.isRelease()) CrashCollector.getInstance().init(app)
            SdkInitializer.init(app)
            com.mic.etoast2.b.a(app)

            // Marks the end of the cold launch and posts heavier SDK work off the main thread.
            initSDKInWorkThread()
            LanRenInitializer.initLanRenSDK()

        }

        // The debug hook runs whether or not consent was given.
        if (BuildTypeChecker.isDebug()) BusinessBus.post(app, "debug/initDebug")
    }


    @SuppressLint("SdCardPath")
    private fun initAPIEnvironment() {
        if (BuildTypeChecker.isDebug()) {
            val isDebugEnv = BusinessBus.post(app, "debug/isDebugEnv") as Boolean
            LogUtil.logError(TAG, "isDebugEnv = $isDebugEnv")
            if (isDebugEnv) {
                ApiHost.switchEnvironment(3)
            } else {
                HttpDnsUpdated.initializeIPAddress()
            }
        } else {
            if (fileExist("/sdcard/IS_JIANSHU_TEST")) {
                ApiHost.switchEnvironment(3)
            } else {
                HttpDnsUpdated.initializeIPAddress()
            }
        }
    }

    internal fun fileExist(path: String): Boolean {
        val file = File(path)
        return file.exists()
    }

    private fun setGlideTagId() {
        try {
            // Glide stores its view tags under this id; any exception is ignored so launch
            // continues.
            ViewTarget.setTagId(R.id.glide_tag)
        } catch (e: Exception) {

        }
    }

    private fun handleAssetManagerTimeout() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            e.printStackTrace()
            val appStateManager = AppLifecycleTracker.getInstance()
            if (!appStateManager.isAnyActivityResumed) {
                Process.killProcess(Process.myPid())
            } else {
                defaultHandler.uncaughtException(t, e)
            }
        }
    }

    private fun isHarukiProcess(processName: String?): Boolean {
        return app?.packageName == processName
    }

    //获取当前进程名
    @Suppress("DEPRECATION")
    private fun getProcessName(): String? {
        var processName: String? = null
        val am = app?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        if (am == null) {
            return processName
        }
        //Returns a list of application processes that are running on the device
        val l = am.runningAppProcesses
        val i = l.iterator()
        val pid = android.os.Process.myPid()
        while (i.hasNext()) {
            val info = i.next() as ActivityManager.RunningAppProcessInfo
            if (info.pid == pid) {
                //获取包名:进程名字
                LogUtil.logError(TAG, "processName = " + info.processName + " | pid = " + info.pid)
                processName = info.processName
                break
            }
        }
        return processName
    }

    @SuppressLint("CheckResult")
    private fun initSntpTime() {
        val sntpInstance = SntpTimeManager.getInstance()
        sntpInstance.init(app)
        sntpInstance.setDebug(BuildTypeChecker.isDebug())
        sntpInstance.requestTime("cn.ntp.org.cn")
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(object : DisposableSingleObserver<Date>() {
                    override fun onSuccess(date: Date) {
                        val message = "Success initialized TrueTime :" + date.toString()
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, "something went wrong when trying to initializeRx TrueTime", e)
                    }
                })
    }

    private fun initSDKInWorkThread() {
        //record the end of the cold launch
        endTime = System.currentTimeMillis()
        // SERIAL_EXECUTOR runs tasks one at a time in submission order.
        AsyncTask.SERIAL_EXECUTOR.execute {
            CrashReportHelper.initCrashReport(app)
            BusinessBus.post(null, "video/initMediaPlayer", app, "")
            checkAppSignature()
            // For example, launchTime 1,000 and endTime 1,850 store 850 ms.
            SettingsPrefs.setLong("cool_launch_cost", endTime - launchTime)
            launchTime = 0
            endTime = 0
        }

    }

    private fun checkAppSignature() {
        val signature = DeviceUiUtils.getAppSignatures(app)
        // Three failure cases go to LogReporter with different messages: no signature, an empty
        // MD5, or a hash that differs from the expected constant.
        if (!TextUtils.isEmpty(signature)) {
            val signMD5 = AuthSignUtils.md5(signature)
            if (!TextUtils.isEmpty(signMD5)) {
                // A matching hash is only logged locally and is not reported.
                if (signMD5 == "f054cd05787738d9ddc1bd9f793aa84a") {
                    LogUtil.logError(TAG, "signMD5 $signMD5")
                } else {
                    LogReporter.logSignatureException(signature)
                }
            } else {
                LogReporter.logSignatureException("md5 failed \n$signature")
            }
        } else {
            LogReporter.logSignatureException("getSignature failed")
        }
    }
}
