/*
 * Extends ViewPager so exceptions raised while handling or intercepting touches are printed
 * instead of propagating.
 */
package com.sybevik.jianshu.ui.editor.widget.imagepicker;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that swallows exceptions thrown while handling touch events.
 */
public class ViewPagerEatTouchException extends ViewPager {

    public ViewPagerEatTouchException(Context context) {
        super(context);
    }

    public ViewPagerEatTouchException(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a caught exception the event is reported as not consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed interception returns false, so the gesture stays with the child views.
        return false;
    }

}
