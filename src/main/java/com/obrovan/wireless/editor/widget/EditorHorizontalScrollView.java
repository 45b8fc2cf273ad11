/*
 * A horizontal scroll view that can smooth-scroll to either end and reports to one listener when a
 * scroll lands at the left or right edge. onScrollChanged runs the edge checks against the width
 * of the first child, which is the scrolled content.
 */
package com.obrovan.wireless.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class EditorHorizontalScrollView extends HorizontalScrollView{
    private OnScrollToEdgeListener scrollListener;

    public EditorHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditorHorizontalScrollView(Context context, AttributeSet attrs, int styleAttr) {
        super(context, attrs, styleAttr);
    }

    public void scrollToLeftEdge() {
        smoothScrollTo(0, getScrollY());
    }

    public void scrollToRightEdge() {
        // Needs a child, since getChildAt(0) returns null without one. Scrolling to the child's
        // full width is clamped to the maximum scroll, so the view ends at the right edge.
        smoothScrollTo(getChildAt(0).getWidth(), getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            int viewWidth =  getWidth();
            int scrollViewMeasuredWidth = 0;
            View child = getChildAt(0);
            if (child != null) {
                scrollViewMeasuredWidth = child.getWidth();
            }
            // Skips the checks before layout, while either width is still zero.
            if (getWidth() <= 0 || scrollViewMeasuredWidth <= 0) {
                return;
            }
            int scrollX = l;
            // The left edge is tested first, so content that fits inside the view reports only the
            // left edge. Example: view 400px, child 1000px, scrollX 600 gives 600 + 400 >= 1000,
            // so the right edge is reported.
            if (scrollX <= 0) {
                scrollListener.onReachLeftEdge();
            } else if (scrollX + viewWidth >= scrollViewMeasuredWidth){
                scrollListener.onReachRightEdge();
            }
        }
    }

    public void setOnScrollToEdgeListener(OnScrollToEdgeListener listener) {
        scrollListener = listener;
    }

    public interface OnScrollToEdgeListener {
        void onReachLeftEdge();
        void onReachRightEdge();
    }

}
