package com.sybevik.jianshu.util;

import android.util.Log;

/**
 * The same log as {@link LogUtil}, with print for plain tag/message pairs.
 */
public class Logger extends LogUtil {

    public static void print(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }
}
