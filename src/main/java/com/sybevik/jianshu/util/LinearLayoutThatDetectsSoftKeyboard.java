/*
 * Watches the height this layout is measured with and, once a listener is set, reports a soft
 * keyboard opening when the height drops by more than 120dp between two measures, or closing when
 * it grows by that much.
 */
package com.sybevik.jianshu.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import jianshu.foundation.util.Logger;

/** 使用onMeasure的方法判断键盘是否弹起了 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

    private int lastHeight;
    private int keyboardThreshold;//屏幕高度的改变必须超过这个数，才被认为是键盘打开或关闭了

    private OnSoftKeyboardListener listener;

    public interface OnSoftKeyboardListener {
        void onKeyboardVisibilityChanged(boolean showKeyboard);
    }

    public void setListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
        // The threshold is computed here, so it stays 0 until a listener is set; e.g. at a display
        // density of 3 it is 360 px.
        keyboardThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
    }

    protected LinearLayoutThatDetectsSoftKeyboard() {
        super(null);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context) {
        super(context);
    }

    public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeight = MeasureSpec.getSize(heightMeasureSpec);
        // On the first measure lastHeight is 0, so it is seeded with the new height and the delta
        // is 0.
        if (lastHeight == 0) lastHeight = newHeight;
        int delta = newHeight - lastHeight;
        Logger.e(this, newHeight + " / " +lastHeight);
        lastHeight = newHeight;
        if (listener != null) {
            if (Math.abs(delta) > keyboardThreshold) {
                Logger.e(this, "---------");
                // A negative delta means the layout shrank; e.g. going from 1920 to 1100 px gives
                // -820, so true (keyboard shown) is reported.
                listener.onKeyboardVisibilityChanged(delta < 0);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
