/*
 * Keeps one Context in a static field; getAppContext returns null until setAppContext runs, and
 * each later call replaces it.
 */
package com.sybevik.jianshu.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void setAppContext(Context appContext) {
        AppContextHolder.appContext = appContext;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
