package com.sybevik.jianshu;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.multidex.MultiDex;

import com.sybevik.jianshu.init.HarukiInitializer;
import com.sybevik.jianshu.common.glide.GlideMemoryHelper;
import com.tencent.bugly.beta.Beta;
import com.tencent.tinker.entry.DefaultApplicationLike;

import jianshu.foundation.bus.BusinessBus;

/**
 * 这里的分层解释：
 * HarukiApplication ： 用于生成Application
 * HarukiInitializer ： 用于初始化 各个组件
 */
public class HarukiApplication extends DefaultApplicationLike {
    public static final String TAG = HarukiApplication.class.getSimpleName();
    private static HarukiApplication mInstance;
    private HarukiInitializer initializer = new HarukiInitializer();
    private String customUa;

    /**
     * Throws NullPointerException if called before onBaseContextAttached, since mInstance is set
     * only there.
     */
    public static Application getInstance() {
        return mInstance.getApplication();
    }

    public static HarukiApplication getApplicationLike() {
        return mInstance;
    }

    /**
     * The app's part of a web view's user agent, built once: versionName 3.2.0 gives " haruki/3.2.0"
     * (leading space included), or " haruki/" when the package can't be read.
     */
    public String getCustomUa() {
        if (customUa == null) {
            try {
                customUa = " haruki/" + getApplication().getPackageManager()
                        .getPackageInfo(getApplication().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                customUa = " haruki/";
            }
        }
        return customUa;
    }

    public HarukiApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Set before initializer.setContext so code run during that call can already use
        // getInstance.
        mInstance = this;//初始化Instance
        initializer.setContext(getApplication());//attachBaseContext 之前的初始化
        // Until MultiDex.install runs, only classes in the main dex file can load, so everything
        // used by initializer.setContext above must be there.
        MultiDex.install(base);
        Beta.installTinker(this);//tinker
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any failure in component setup is printed and posted on BusinessBus instead of ending
        // the process; onCreate still returns normally.
        try {
            initializer.doLaunching();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            BusinessBus.post(null, "mainApps/postException2Bugly", throwable);
        }
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_RUNNING_MODERATE is the lowest standard trim level, so every standard level
        // clears Glide's memory cache.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
            GlideMemoryHelper.clearMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Beta.unInit();
    }
}
