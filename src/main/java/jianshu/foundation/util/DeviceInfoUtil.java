package jianshu.foundation.util;

/**
 * App and screen facts (read through ScreenUtils).
 */
public class DeviceInfoUtil {

    public static String getAppName() {
        return ScreenUtils.getAppName();
    }

    public static String getVersionName() {
        return ScreenUtils.getVersionName();
    }

    public static String getAppVersion() {
        return ScreenUtils.getAppVersion();
    }

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }
}
