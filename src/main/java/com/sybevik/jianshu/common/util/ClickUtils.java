package com.sybevik.jianshu.common.util;

import android.view.View;

/**
 * Fast-click check, the rule of FastClickUtils
 */
public class ClickUtils {

    public static boolean isFastDoubleClick() {
        return FastClickUtils.isFastDoubleClick();
    }

    public static boolean isFastDoubleClick(View v) {
        return FastClickUtils.isFastDoubleClick(v);
    }
}
