package com.sybevik.jianshu.util;

import android.content.Context;

/**
 * The toasts of {@link ToastUtil}, with the showMessage names.
 */
public class ToastUtils extends ToastUtil {

    public static void showMessage(Context context, CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showMessageRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }
}
