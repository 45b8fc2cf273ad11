/*
 * A LinearLayout that reports the soft keyboard opening or closing to one listener by watching its
 * own height, and logs every layout and size change.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jianshu.foundation.util.LogUtil;

public class LinearLayoutDetectSKChange extends LinearLayout {
    public LinearLayoutDetectSKChange(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LinearLayoutDetectSKChange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutDetectSKChange(Context context) {
        super(context);
    }


    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyboardChanged(boolean isClose);
    }

    private OnSoftKeyboardChangeListener listener;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        LogUtil.logFor(this, "onLayout : " + changed + " " + l + " / " + t + " / " + r + " / " + b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.logFor(this, "onSizeChanged : " + w + " / " + h + " / " + oldw + " / " + oldh);
        // oldh is 0 on the first measured size, so the initial layout never calls the listener.
        if (oldh == 0) {
            return;
        }
        // A taller layout means the soft keyboard went away; a shorter one means it appeared.
        if (h - oldh > 0) {
            if (listener != null) {
                listener.onSoftKeyboardChanged(true);
            }
        } else if (h - oldh < 0) {
            if (listener != null) {
                listener.onSoftKeyboardChanged(false);
            }
        }
    }

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setOnSoftKeyboardChangeListener(OnSoftKeyboardChangeListener listener) {
        this.listener = listener;
    }
}
