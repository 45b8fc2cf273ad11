package jianshu.foundation.util;

/**
 * Device and app facts (read through ScreenUtils, DeviceIdUtil and StorageUtil).
 */
public class DeviceUtil {

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    public static String getVersionName() {
        return ScreenUtils.getVersionName();
    }

    public static int getVersionCode() {
        return ScreenUtils.getVersionCode();
    }

    /**
     * The device id the app sends as device[guid].
     */
    public static String getUid() {
        return DeviceIdUtil.getDeviceId2();
    }

    public static boolean isSdCardAvailable() {
        return StorageUtil.isExternalStorageMounted();
    }

    public static boolean isNotificationEnabled() {
        return ScreenUtils.areNotificationsEnabled2();
    }
}
