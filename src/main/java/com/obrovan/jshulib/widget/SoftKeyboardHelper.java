/*
 * Keeps the activity's first content child sized to the visible window area, so the content
 * shrinks when the soft keyboard covers the bottom of the screen. The constructor registers a
 * global-layout listener. On each layout, the bottom of the visible frame is compared with the
 * last height applied and written to the child's layout params. create() returns null below
 * Lollipop, so callers must check for null. release() removes the listener.
 */
package com.obrovan.jshulib.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardHelper {

    /**
     * The largest visible bottom seen so far. It never decreases.
     */
    private int maxHeight;

    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private int lastHeight;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            adjustContentHeight();
        }
    };

    private SoftKeyboardHelper(Activity activity) {
        FrameLayout view = (FrameLayout) activity.findViewById(android.R.id.content);
        this.contentView = view.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        this.contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private int computeVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The frame's bottom edge is used as the height. For example, with the keyboard open and a
        // frame bottom of 1120, the content becomes 1120 px tall, including any area above the
        // frame's top.
        int currentHeight = r.bottom;
        maxHeight = currentHeight > maxHeight ? currentHeight : maxHeight;
        return r.bottom;
    }

    private void adjustContentHeight() {
        int currentHeight = computeVisibleHeight();
        // Only a real change calls requestLayout. Calling it every time would set off another
        // global layout, and the loop would never end.
        if (currentHeight != lastHeight) {
            contentParams.height = currentHeight;
            contentView.requestLayout();
            lastHeight = currentHeight;
        }
    }

    public void release() {
        contentView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }

    public static SoftKeyboardHelper create(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new SoftKeyboardHelper(activity);
        }
        return null;
    }

    public int getMaxHeight() {
        return maxHeight;
    }
}
