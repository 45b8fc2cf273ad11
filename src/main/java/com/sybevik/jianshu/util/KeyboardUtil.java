package com.sybevik.jianshu.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The screens' keyboard and size helpers ({@link KeyboardUtils}) under the name that older screens import.
 */
public class KeyboardUtil extends KeyboardUtils {

    /** Shows or hides the soft keyboard for the view. */
    public static void updateKeyboard(Context context, View view, boolean visible) {
        setSoftInputVisible(context, view, visible);
    }

    public static void toggleKeyboard(Activity activity, boolean visible) {
        setSoftInputVisible(activity, visible);
    }
}
