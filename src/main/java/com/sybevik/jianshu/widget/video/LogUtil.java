/*
 * Sends info and error messages to the Android log under one fixed tag, while d discards its
 * message.
 */
package com.sybevik.jianshu.widget.video;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "NiceVideoPlayer";

    public static void d(String msg) {
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

}
