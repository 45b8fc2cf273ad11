package jianshu.foundation.util;

/**
 * The same logging as LogUtil under the names other modules call; the tag may be a string, an
 * object or a class.
 */
public class Logger {

    public static boolean isDebug() {
        return LogUtil.isEnabled();
    }

    public static boolean isEnabled() {
        return LogUtil.isEnabled();
    }

    public static boolean isDebugEnabled() {
        return LogUtil.isEnabled();
    }

    public static void verbose(Object owner, String msg) {
        LogUtil.logVerboseFor(owner, msg);
    }

    public static void logVerbose(Object owner, String msg) {
        LogUtil.logVerboseFor(owner, msg);
    }

    public static void debug(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }

    public static void d(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }

    public static void logDebug(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }

    public static void info(Object owner, String msg) {
        LogUtil.logFor(owner, msg);
    }

    public static void i(Object owner, String msg) {
        LogUtil.logFor(owner, msg);
    }

    public static void log(Object owner, String msg) {
        LogUtil.logFor(owner, msg);
    }

    public static void logInfo(Object owner, String msg) {
        LogUtil.logFor(owner, msg);
    }

    public static void warn(Object owner, String msg) {
        LogUtil.logWarnFor(owner, msg);
    }

    public static void logWarn(Object owner, String msg) {
        LogUtil.logWarnFor(owner, msg);
    }

    public static void error(Object owner, String msg) {
        LogUtil.logError(owner instanceof String ? (String) owner : ObjectFormatter.tagOf(owner), msg);
    }

    public static void e(Object owner, String msg) {
        error(owner, msg);
    }

    public static void dump(Object object) {
        LogUtil.dumpObject(object);
    }
}
