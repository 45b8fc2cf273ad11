package com.sybevik.jianshu.common.util;

/**
 * App facts for screens: notification icon, file sizes (kept in DeviceUiUtils)
 */
public class AppInfoUtil {

    public static int getNotificationIcon() {
        return DeviceUiUtils.getNotificationIcon();
    }

    public static String formatFileSize(double size) {
        return DeviceUiUtils.formatFileSize(size);
    }
}
