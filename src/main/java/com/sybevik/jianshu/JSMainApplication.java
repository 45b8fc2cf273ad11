/*
 * Application class that runs one-time startup work for the app process. attachBaseContext
 * publishes the singleton and attaches the foundation layers in every process, while onCreate does
 * the ordered startup chain only when the current process is the main one. The bulk of the setup
 * runs synchronously on the main thread, then a background thread finishes slower setup, verifies
 * the signing signature and records launch time. It also serves lazily computed values (user agent
 * suffix, screen size, main-thread Handler) and a loading flag shared with other code through
 * getInstance().
 */
package com.sybevik.jianshu;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.alivc.player.AliVcMediaPlayer;
import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.init.Initializer;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.db.helper.DatabaseHelper;
import com.sybevik.jianshu.core.http.env.ApiEnvironment;
import com.sybevik.jianshu.core.report.CrashReporter;
import com.sybevik.jianshu.support.tinker.TinkerHelper;
import com.sybevik.jianshu.upgrade.OldDbUpgrader;
import com.sybevik.jianshu.util.debug.tool.DebugTools;
import com.bumptech.glide.request.target.ViewTarget;
import com.obrovan.haruki.R;

import java.io.File;
import java.util.List;

import jianshu.foundation.FoundationInit;
import jianshu.foundation.bus.Analytics;
import jianshu.foundation.bus.BusinessBusManager;
import jianshu.foundation.debug.DebugHelper;
import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Md5Util;
import jianshu.foundation.util.PerfTracer;

public class JSMainApplication extends MultiDexApplication {

    /**
     * Log tag shared by every log call in this class.
     */
    public static final String TAG = JSMainApplication.class.getSimpleName();
    public static boolean debugFlag;
    private static JSMainApplication sInstance;
    /**
     * Cached user agent suffix, built on the first getUserAgent call.
     */
    private String versionSuffix;
    private boolean loadingFlag;
    /**
     * Launch timing pair, both in epoch milliseconds: the start is stamped in onCreate and the end
     * in startBackgroundInit, and the background thread resets both to zero after reporting.
     */
    private long launchStartTime;
    private long launchEndTime;
    public boolean hasInitialized;

    public String getUserAgent() {
        // Computed once, then cached. Even the fallback value is non-empty, so the package manager
        // is queried at most once unless that lookup is retried by some other path. Example:
        // versionName "3.1" gives " haruki/3.1", with the leading space kept so the suffix can be
        // appended directly.
        if (TextUtils.isEmpty(versionSuffix)) {
            try {
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionSuffix = " haruki/" + pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionSuffix = " haruki/";
            }

        }
        return this.versionSuffix;
    }


    // 屏幕宽高
    private int screenWidth = 0;
    private int screenHeight = 0; // 屏幕高度

    public int getScreenWidth() {
        // Both dimensions are written together in initScreenSize, so a zero height also means the
        // width has not been measured yet.
        if (screenHeight == 0) {
            initScreenSize();

        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize();

        }
        return screenHeight;
    }

    /**
     * Set in attachBaseContext, so it is non-null from the earliest point the framework hands this
     * Application a context, before any onCreate of this class runs.
     */
    public static JSMainApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return getInstance();
    }

    {
        loadingFlag = false;
        hasInitialized = false;
    }

    public JSMainApplication() {
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first, because the foundation init calls that follow
        // may use this object as a Context.
        super.attachBaseContext(base);
        sInstance = this;
        FoundationInit.init(this);
        AppContext.attach(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Secondary processes of the same package also create this Application, so the heavy
        // initialisation below is limited to the main process.
        if (isMainProcess()) {
            launchStartTime = System.currentTimeMillis();
            PerfTracer.begin("initBusinessBusManager");
            BusinessBusManager.init();
            PerfTracer.end();
            PerfTracer.begin("initAPIEnvironment");
            initApiEnvironment();
            PerfTracer.end();

            // The database helper is initialised before the old-database upgrade is triggered,
            // since that upgrade works against the initialised helper.
            PerfTracer.begin("initDatabase");
            DatabaseHelper.getInstance().init(this);
            PerfTracer.end();

            PerfTracer.begin("triggerOldDatabaseVersionUpgrade");
            OldDbUpgrader.triggerUpgrade();
            PerfTracer.end();
            // Glide requires its ViewTarget tag id to be set before any ViewTarget is created, so
            // this runs before UI code can load images.
            ViewTarget.setTagId(R.id.glide_tag);

            PerfTracer.begin("init other");
            com.obrovan.jshulib.JshuLib.init(this);
            PushManager.getInstance().init(this);
            StatManager.getInstance().init(this);
            Initializer.start(this);
            // Called after all synchronous init so that the end timestamp it records covers the
            // whole main-thread startup, not counting the debug module setup below.
            startBackgroundInit();
            PerfTracer.end();

            if (DebugHelper.isDebug()) {
                PerfTracer.begin("initDebugModule");
                Analytics.callModule(this, "debug/initDebug");
                PerfTracer.end();

                DebugTools.getInstance().init(this);
                Logger.logInfo(TAG, "onCreate()" + getPackageName() + " pid :  " + android.os.Process.myPid());
            }
        }
    }

    @SuppressLint("SdCardPath")
    private void initApiEnvironment() {
        // Two independent switches can select environment 2: a marker file on external storage in
        // any build, or the debug module's answer in debug builds. Neither switch ever selects a
        // different environment.
        if (fileExists("/sdcard/IS_JIANSHU_TEST")) {
            // 切换到 测试环境
            Logger.logInfo(TAG, "initAPIEnvironment switch to test");
            ApiEnvironment.setEnvironment(2);
        }
        if (DebugHelper.isDebug()) {
            final boolean isDebugEvn = (Boolean) Analytics.callModule(this, "debug/isDebugEnv");
            Logger.logWarn(TAG, "isDebugEnv = " + isDebugEvn);
            if (isDebugEvn) {
                ApiEnvironment.setEnvironment(2);
            }
        }
    }

    public boolean isMainProcess() {
        // Any failure, including a null process list that the loop would dereference, is caught
        // and reported as "not the main process".
        try {
            // 获取App的进程管理器
            ActivityManager am = (ActivityManager)
                    this.getSystemService(Context.ACTIVITY_SERVICE);
            // 获取当前正在运行的进程列表
            List<ActivityManager.RunningAppProcessInfo>
                    processInfos = am.getRunningAppProcesses();
            // 应用包名 (默认进程名就为包名)
            String mainProcessName = this.getPackageName();
            // 获取当前App进程pid
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                Logger.logInfo(TAG, "processName = " + info.processName + " pid = " + info.pid);
                // 查询所有进程中, 我们的主进程
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    private void startBackgroundInit() {
        // The end time is stamped on the calling thread before the worker starts, so the
        // background work itself is excluded from the recorded launch cost.
        launchEndTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TinkerHelper.init(JSMainApplication.this);
                Analytics.callModule(null, "mainApps/injectUserInfoToBugly", AccountManager.getInstance().getUserInfo());
                AliVcMediaPlayer.init(getApplicationContext(), "");
                checkSignature();
                // Example: start 1000 ms and end 1850 ms record a cost of 850.
                long launchTime = launchEndTime - launchStartTime;
                DraftUtil.recordTime("cool_launch_cost", launchTime);
                launchStartTime = 0L;
                launchEndTime = 0L;
            }
        }).start();
    }

    @SuppressLint("NewApi")
    private void initScreenSize() {
        final WindowManager wm = (WindowManager) sInstance
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include system decoration areas such as the navigation bar, whereas
        // Display.getSize reports only the app-usable area, so the two branches can give different
        // heights on the same device.
        if (AssetUtil.supportsRealMetrics()) {
            display.getRealMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

        } else {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        if (Logger.isEnabled()) {
            Logger.logInfo(TAG, "屏幕宽：" + screenWidth + " 屏幕高：" + screenHeight);
        }
    }

    private Handler mainHandler = null;

    /**
     * Created lazily and bound to the main looper, so callers on any thread get a Handler that
     * posts to the UI thread.
     */
    public Handler getMainHandler() {
        if (mainHandler != null) {
            return mainHandler;
        } else {
            mainHandler = new Handler(this.getMainLooper());
            return mainHandler;
        }
    }

    /**
     * Plain flag stored and read by other code; this class only initialises it to false.
     */
    public void setLoadingFlag(boolean flag) {
        loadingFlag = flag;
    }

    public boolean isLoadingFlagSet() {
        return loadingFlag;
    }

    boolean fileExists(String path) {
        return new File(path).exists();
    }

    private void checkSignature() {
        // Three outcomes are reported: an empty signature, an empty hash of it (the report
        // includes the raw signature), or a hash that differs from the fixed expected value (the
        // raw signature is reported). Only a match just logs.
        String signStr = AssetUtil.getSignature(sInstance);
        if (TextUtils.isEmpty(signStr)) {
            //获取签名错误
            CrashReporter.report("getSignature failed");
        } else {
            String signMD5 = Md5Util.md5(signStr);
            if (TextUtils.isEmpty(signMD5)) {
                CrashReporter.report("md5 failed \n" + signStr);
            } else {
                if (signMD5.equalsIgnoreCase("f054cd05787738d9ddc1bd9f793aa84a")) {
                    Logger.logInfo(TAG, "signMD5 " + signMD5);
                } else {
                    CrashReporter.report(signStr);
                }
            }
        }
    }
}
