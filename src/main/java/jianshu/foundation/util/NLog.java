package jianshu.foundation.util;

/**
 * Short-named logging through LogUtil.
 */
public class NLog {

    public static void i(Object owner, String msg) {
        LogUtil.logFor(owner, msg);
    }

    public static void d(Object owner, String msg) {
        LogUtil.logDebugFor(owner, msg);
    }
}
