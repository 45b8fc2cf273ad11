package com.sybevik.jianshu.common.util;

import android.view.View;

/**
 * Fast-click check, the rule of FastClickUtils
 */
public class ClickDebouncer {

    public static boolean isFastClick() {
        return FastClickUtils.isFastClick();
    }
}
