package com.obrovan.jshulib.widget;

import android.app.Activity;

import com.sybevik.jianshu.common.util.DeviceUiUtils;

/**
 * Sets a translucent status bar on an activity.
 */
public class StatusBarHelper {

    public static void setup(Activity activity) {
        DeviceUiUtils.setTranslucentStatusBar(activity);
    }
}
