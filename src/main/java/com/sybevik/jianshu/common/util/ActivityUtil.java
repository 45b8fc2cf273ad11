package com.sybevik.jianshu.common.util;

import android.content.Context;

/**
 * Activity 状态
 */
public class ActivityUtil {

    public static boolean isFinished(Context context) {
        return ActivityUtils.isActivityInvalid(context);
    }
}
