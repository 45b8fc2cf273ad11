package com.obrovan.jshulib.widget;

import android.app.Activity;

import com.sybevik.jianshu.common.util.DeviceUiUtils;

/**
 * Lays a dialog-like activity out under a translucent status bar.
 */
public class ActivityLayoutHelper {

    public static void apply(Activity activity) {
        DeviceUiUtils.setTranslucentStatusBar(activity);
    }
}
