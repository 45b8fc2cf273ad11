/*
 * A LinearLayout that turns its own height changes into keyboard callbacks, treating a shrink as
 * the keyboard appearing and a growth as it going away. Any height change is reported, whatever
 * caused it; width changes alone are not. onLayout only logs.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jianshu.foundation.util.Logger;

public class LinearLayoutDetectSKChange extends LinearLayout {

    public LinearLayoutDetectSKChange(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinearLayoutDetectSKChange(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutDetectSKChange(Context context) {
        super(context);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null silences the callbacks.
     */
    private OnSoftKeyboardChangeListener onSoftKeyboardChangeListener;

    public void setOnSoftKeyboardChangeListener(OnSoftKeyboardChangeListener onSoftKeyboardChangeListener) {
        this.onSoftKeyboardChangeListener = onSoftKeyboardChangeListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug(this, "onLayout : " + changed + " " + l + " / " + t + " / " + r + " / " + b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug(this, "onSizeChanged : " + w + " / " + h + " / " + oldw + " / " + oldh);
        // 软键盘显示时，h变小。软键盘隐藏时，h变大。
        if (oldh != 0) {
            // Example: 1800 to 1100 gives -700 and onChange(true); back to 1800 gives +700 and
            // onChange(false); equal heights call nothing.
            int diffLen = h - oldh;
            if (diffLen > 0) {
                if (onSoftKeyboardChangeListener != null) {
                    onSoftKeyboardChangeListener.onChange(false);
                }
            } else if (diffLen < 0) {
                if (onSoftKeyboardChangeListener != null) {
                    onSoftKeyboardChangeListener.onChange(true);
                }
            }
        }
    }

    public interface OnSoftKeyboardChangeListener {
        /**
         * @param hideorshow true 当前焦点窗口由键盘占据，出现键盘，false 当前焦点窗口不由键盘占据
         */
        void onChange(boolean hideorshow);
    }
}
