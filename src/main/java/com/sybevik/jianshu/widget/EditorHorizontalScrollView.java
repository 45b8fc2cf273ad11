/*
 * A horizontal scroll view that tells a listener when scrolling reaches the left or right end of
 * its single child, and offers smooth scrolls to either end. Edge checks run on every scroll
 * change, and only once both the view and its child have a width.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class EditorHorizontalScrollView extends HorizontalScrollView {
    private OnScrollToEdgeListener mOnScrollToEdgeListener;

    public EditorHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditorHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToEdgeListener(OnScrollToEdgeListener onScrollToEdgeListener) {
        mOnScrollToEdgeListener = onScrollToEdgeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollToEdgeListener == null) return;

        int sWidth = this.getWidth();

        View view = this.getChildAt(0);
        int sItemWidth = 0;
        if (view != null)
            sItemWidth = view.getWidth();

        if (this.getWidth() > 0 && sItemWidth > 0) {
            // l is the scroll offset and is compared against the start of the scrollable
            // content.
            if (l <= 0) {
                mOnScrollToEdgeListener.onScrollToLeftEdge();
            } else if (l + sWidth >= sItemWidth) {
                mOnScrollToEdgeListener.onScrollToRightEdge();
            }
        }
    }

    public interface OnScrollToEdgeListener {
        void onScrollToLeftEdge();

        void onScrollToRightEdge();
    }

    public void scrollToLeftEdge() {
        smoothScrollTo(0, getScrollY());
    }

    /**
     * Requires a child at index 0; its full width is passed as the target offset.
     */
    public void scrollToRightEdge() {
        smoothScrollTo(getChildAt(0).getWidth(), getScrollY());
    }
}
