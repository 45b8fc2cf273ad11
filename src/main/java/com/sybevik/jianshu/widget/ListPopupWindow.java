package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's list pop-up window ({@link com.sybevik.jianshu.common.widget.window.ListPopupWindow}) under the name that older screens import.
 */
public class ListPopupWindow extends com.sybevik.jianshu.common.widget.window.ListPopupWindow {
    public ListPopupWindow(Context context) {
        super(context);
    }

    public ListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
