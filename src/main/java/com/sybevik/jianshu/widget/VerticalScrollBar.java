/*
 * Scroll view holding one vertical LinearLayout. setBarSelected scrolls so that a given child sits
 * in the middle of the visible height, and marks it selected through ViewReplacer.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sybevik.jianshu.common.view.ViewReplacer;

public class VerticalScrollBar extends ScrollView {
    public LinearLayout container;

    public VerticalScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VerticalScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerticalScrollBar(Context context) {
        super(context);
        init();
    }

    private void init() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setBarSelected(View bar) {
        int visialHeight = getHeight();
        int viewHeight = bar.getHeight();
        // This is the item's centre minus half the visible height. Example: visible 800 and an
        // item from 1000 to 1100 give 1100 - 800 + 350 = 650, and 650 + 400 = 1050 is the item's
        // centre.
        int position = bar.getBottom() - visialHeight + (visialHeight - viewHeight) / 2;
        smoothScrollTo(0, position);
        ViewReplacer.markSelected(bar);
    }
}
