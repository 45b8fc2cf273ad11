package com.sybevik.jianshu.common;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Process-wide static Context. getContext returns null until setContext has run. The parameter
 * name asks for the application context, so no activity is held statically.
 */
public class AppContext  {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context;
    }
}
