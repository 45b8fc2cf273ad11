package com.sybevik.jianshu.common.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click that comes within {@link #MIN_INTERVAL} ms of the last accepted one is a fast click
 * (and is to be ignored). With a view, only a second click on the same view counts as fast.
 */
public class FastClickUtils {

    static final long MIN_INTERVAL = 500;

    private static long lastClickTime;
    private static int lastViewId = View.NO_ID;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static synchronized boolean isFastClick(View v) {
        int id = v == null ? View.NO_ID : v.getId();
        if (id != lastViewId) {
            lastViewId = id;
            lastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
        return isFastClick();
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }

    public static boolean isFastDoubleClick(View v) {
        return isFastClick(v);
    }
}
