package jianshu.foundation.util;

/**
 * Logging through LogUtil for the URL routers.
 */
public class LogUtils {

    public static boolean isDebug() {
        return LogUtil.isEnabled();
    }

    public static void debug(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }

    public static void error(String tag, String msg) {
        LogUtil.logError(tag, msg);
    }
}
