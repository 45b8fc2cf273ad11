package jianshu.foundation.log;

import jianshu.foundation.util.LogUtil;

/**
 * Logging through LogUtil; log and print write a whole object's fields.
 */
public class Logger {

    public static boolean isDebug() {
        return LogUtil.isEnabled();
    }

    public static void debug(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }

    public static void d(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }

    public static void e(Object owner, String msg) {
        jianshu.foundation.util.Logger.error(owner, msg);
    }

    public static void log(Object object) {
        LogUtil.dumpObject(object);
    }

    public static void print(Object object) {
        LogUtil.dumpObject(object);
    }
}
