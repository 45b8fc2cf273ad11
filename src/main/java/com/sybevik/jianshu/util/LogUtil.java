package com.sybevik.jianshu.util;

import android.util.Log;

/**
 * App log: the tag is a String, a Class (its simple name) or any object (its class's simple name).
 * Messages are written only while debug logging is on.
 */
public class LogUtil {

    private static boolean debug = false;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static boolean isLoggable() {
        return debug;
    }

    public static boolean isEnabled() {
        return debug;
    }

    static String tagOf(Object tag) {
        if (tag == null) {
            return "null";
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        if (tag instanceof Class) {
            return ((Class<?>) tag).getSimpleName();
        }
        return tag.getClass().getSimpleName();
    }

    static void write(int priority, Object tag, String msg) {
        if (debug) {
            Log.println(priority, tagOf(tag), String.valueOf(msg));
        }
    }

    public static void v(Object tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void verbose(Object tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debugFor(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void log(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logDebug(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logFrom(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void trace(Object tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(Object tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(Object tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void logInfo(Object tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(Object tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void warn(Object tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(Object tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(Object tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logError(Object tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void logUser(Object user) {
        write(Log.DEBUG, "user", String.valueOf(user));
    }

    public static void printObject(Object object) {
        write(Log.DEBUG, object == null ? "null" : object.getClass(), String.valueOf(object));
    }
}
