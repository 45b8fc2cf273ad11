package com.sybevik.jianshu.common.util;

import android.view.View;

/**
 * Fast-click check, the rule of FastClickUtils
 */
public class ClickFilter {

    public static boolean isFastClick() {
        return FastClickUtils.isFastClick();
    }

    public static boolean isFastClick(View v) {
        return FastClickUtils.isFastClick(v);
    }

    public static boolean isFastDoubleClick() {
        return FastClickUtils.isFastDoubleClick();
    }
}
