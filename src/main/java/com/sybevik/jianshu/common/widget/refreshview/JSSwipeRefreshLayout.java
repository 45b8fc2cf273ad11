/*
 * Extends SwipeRefreshLayout with theme-based spinner colours, delayed start and stop of
 * refreshing, and a touch filter that leaves mostly horizontal drags to children.
 * onInterceptTouchEvent records the down position and, once a move exceeds the touch slop
 * horizontally and is wider than tall, stops intercepting until the next down, up or cancel. When
 * setTargetView has supplied a view, canChildScrollUp checks only that view's scroll offset.
 */
package com.sybevik.jianshu.common.widget.refreshview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.util.ViewUtils;

public class JSSwipeRefreshLayout extends SwipeRefreshLayout implements Enableable {

    private float lastX;
    private float lastY;
    /**
     * Set once a gesture is judged horizontal; cleared on down, up and cancel.
     */
    private boolean beingDragged;
    /**
     * System touch slop in pixels, scaled for screen density by ViewConfiguration.
     */
    private final int touchSlop;
    private View targetView;

    public JSSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public JSSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColors();
        readStyledAttributes(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void readStyledAttributes(Context context, AttributeSet attributeSet) {
        TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet, R.styleable.JSSwipeRefreshLayout);
        int bgId = styledAttrs.getResourceId(R.styleable.JSSwipeRefreshLayout_JSSwipeRefreshBackgroundRes, 0);
    }


    public void applyThemeColors() {
        // The same colour is passed four times, so the spinner never changes colour while it
        // spins.
        setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color);
        TypedValue typedValue = new TypedValue();
        // The background resource comes from the swipe_refresh theme attribute; passing true
        // follows references to the final resource id.
        getContext().getTheme().resolveAttribute(R.attr.swipe_refresh, typedValue, true);
        setProgressBackgroundColorSchemeResource(typedValue.resourceId);
    }

    public void startRefreshing() {
        // If ViewUtils.hasSize reports false, setRefreshing is called once after 300 ms instead of
        // now.
        if (ViewUtils.hasSize(this)) {
            setRefreshing(true);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshing(true);
                }
            }, 300);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        // With a target view, only its own scrollY decides: any downward scroll blocks the pull,
        // whatever super would report.
        if (targetView != null) {
            return targetView.getScrollY() > 0;
        }
        return super.canChildScrollUp();
    }

    public void refreshTheme() {
        applyThemeColors();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                lastX = ev.getX();
                beingDragged = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Once the gesture is marked, further moves return false without calling super, so
                // no pull starts midway.
                if (beingDragged) return false;
                final float y = ev.getY();
                final float x = ev.getX();
                final float dx = Math.abs(x - lastX);
                final float dy = Math.abs(y - lastY);
                // Example with slop 8: dx 20 and dy 5 marks the gesture; dx 20 and dy 25 goes on
                // to super and may start a pull.
                if (dx > touchSlop && dx > dy) {
                    beingDragged = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                beingDragged = false;
                break;

        }

        // Down, up, cancel and undecided moves still reach the parent's own interception logic.
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Uses the same fixed spinner colour but takes the background colour resource from the caller
     * instead of the theme attribute.
     */
    public void setSwipeRefreshTheme(int refreshView) {
        setColorSchemeResources(R.color.theme_color, R.color.theme_color, R.color.theme_color, R.color.theme_color);
        setProgressBackgroundColorSchemeResource(refreshView);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    public void stopRefreshing() {
        // Hiding is always delayed by 300 ms, whether or not the view has a size.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, 300);
    }
}
