package com.sybevik.jianshu.common.widget.window;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表弹窗，即 AppCompat 的 ListPopupWindow
 */
public class ListPopupWindow extends androidx.appcompat.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }

    public ListPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
