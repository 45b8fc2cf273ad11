/*
 * Defines a ViewPager whose touch handling catches any exception thrown by the base
 * implementation, prints its stack trace and reports false, so a failing gesture is treated as
 * neither handled nor intercepted instead of propagating out of event dispatch.
 */
package com.sybevik.jianshu.ui.imagepicker;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerEatTouchException extends ViewPager {
    public ViewPagerEatTouchException(Context context) {
        super(context);
    }

    public ViewPagerEatTouchException(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }
}
