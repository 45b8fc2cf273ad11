package com.sybevik.jianshu.common.widget.refreshview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh layout under the name some screens use.
 */
public class CustomSwipeRefreshLayout extends JSSwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateTheme() {
        refreshTheme();
    }
}
