package jianshu.foundation.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jianshu.foundation.debug.BuildTypeChecker;

/**
 * Logs through android.util.Log, except in release builds. A tag given as an object or a class is
 * that class's simple name.
 */
public class LogUtil {

    public static boolean isEnabled() {
        return !BuildTypeChecker.isRelease();
    }

    public static boolean isDebug() {
        return isEnabled();
    }

    public static boolean isDebuggable() {
        return isEnabled();
    }

    public static boolean isDebugEnabled() {
        return isEnabled();
    }

    public static boolean isLogEnabled() {
        return isEnabled();
    }

    private static String tagOf(Object owner) {
        if (owner instanceof String) {
            return (String) owner;
        }
        if (owner == null) {
            return "null";
        }
        return (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getSimpleName();
    }

    private static void print(int priority, Object owner, String msg) {
        if (isEnabled()) {
            Log.println(priority, tagOf(owner), String.valueOf(msg));
        }
    }

    public static void logVerbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void logError(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        if (isEnabled()) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void logFor(Object owner, String msg) {
        print(Log.INFO, owner, msg);
    }

    public static void logVerboseFor(Object owner, String msg) {
        print(Log.VERBOSE, owner, msg);
    }

    public static void logDebugFor(Object owner, String msg) {
        print(Log.DEBUG, owner, msg);
    }

    public static void logWarnFor(Object owner, String msg) {
        print(Log.WARN, owner, msg);
    }

    public static void d(Object owner, String msg) {
        print(Log.DEBUG, owner, msg);
    }

    public static void debug(Object owner, String msg) {
        print(Log.DEBUG, owner, msg);
    }

    public static void i(Object owner, String msg) {
        print(Log.INFO, owner, msg);
    }

    public static void info(Object owner, String msg) {
        print(Log.INFO, owner, msg);
    }

    public static void warn(Object owner, String msg) {
        print(Log.WARN, owner, msg);
    }

    /**
     * Logs each instance field of the object as name=value.
     */
    public static void dumpObject(Object object) {
        if (!isEnabled() || object == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append(" {");
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    sb.append(' ').append(field.getName()).append('=').append(field.get(object)).append(';');
                } catch (Exception e) {
                    sb.append(' ').append(field.getName()).append("=?;");
                }
            }
        }
        print(Log.DEBUG, object, sb.append(" }").toString());
    }
}
