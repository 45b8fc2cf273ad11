package com.sybevik.jianshu.util;

import android.os.Build;

import jianshu.foundation.util.DeviceIdUtil;

/**
 * The device id the API knows this device by, and the OS version.
 */
public class DeviceIdUtils {

    public static String getDeviceId() {
        return DeviceIdUtil.getDeviceId();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
