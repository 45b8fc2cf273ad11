package com.sybevik.jianshu.common;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Process-wide static Context. Until setContext has run, getContext returns the application
 * context that the app's start put into AppState. The parameter name asks for the application
 * context, so no activity is held statically.
 */
public class AppContext  {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static void setContext(Context applicationContext) {
        context = applicationContext;
    }

    public static Context getContext() {
        return context != null ? context : jianshu.foundation.AppState.getContext();
    }
}
