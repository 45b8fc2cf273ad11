package com.sybevik.jianshu.common.util;

import android.content.Context;

/**
 * 提示文字，同 ToastUtils
 */
public class ToastUtil {

    public static void show(Context context, CharSequence text) {
        ToastUtils.show(context, text);
    }

    public static void show(Context context, CharSequence text, int duration) {
        ToastUtils.show(context, text, duration);
    }

    public static void show(Context context, int textRes, int duration) {
        ToastUtils.show(context, textRes, duration);
    }

    public static void showDefault(Context context, CharSequence text) {
        ToastUtils.show(context, text);
    }

    public static void showMessage(Context context, CharSequence text) {
        ToastUtils.show(context, text);
    }

    public static void showRes(Context context, int textRes, int duration) {
        ToastUtils.show(context, textRes, duration);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        ToastUtils.show(context, text, duration);
    }

    public static void showTextRes(Context context, int textRes, int duration) {
        ToastUtils.show(context, textRes, duration);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        ToastUtils.show(context, text, duration);
    }
}
