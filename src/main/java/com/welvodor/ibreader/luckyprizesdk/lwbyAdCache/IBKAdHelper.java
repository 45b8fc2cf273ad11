/*
 * Base for ad implementations: holds a main-looper Handler for posting work to the UI thread and
 * tests whether the caller is on that thread.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdCache;

import android.os.Handler;
import android.os.Looper;

/**
 * 广告实现的通用辅助方法
 */

public abstract class  IBKAdHelper {

    public Handler mHandler;

    public IBKAdHelper() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public boolean mainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        return false;
    }

}
