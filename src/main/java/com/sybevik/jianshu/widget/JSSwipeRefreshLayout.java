package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout ({@link com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout}) under the name that older screens import.
 */
public class JSSwipeRefreshLayout extends com.sybevik.jianshu.common.widget.refreshview.JSSwipeRefreshLayout {
    public JSSwipeRefreshLayout(Context context) {
        super(context);
    }

    public JSSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Applies the colours of the current theme again (after a day/night switch). */
    public void init() {
        applyThemeColors();
    }
}
