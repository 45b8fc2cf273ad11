/*
 * A LinearLayout that catches the back key before the input method handles it and calls the chosen
 * activity's onBackPressed. With the keyboard open, back therefore goes to the activity instead of
 * only closing the keyboard. When no activity is set, key events take the normal path.
 */
package com.obrovan.jshulib.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import jianshu.foundation.util.LogUtil;

public class DispatchKeyEventPreImeLayout extends LinearLayout {

    public DispatchKeyEventPreImeLayout(Context context) {
        super(context);
    }
    public DispatchKeyEventPreImeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Activity backActivity;

    /**
     * Catches the back key before the IME handles it and forwards it to the back activity.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        LogUtil.logFor(this, "dispatchKeyEventPreIme(" + event + ")");
        if (backActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Only the first down is tracked and consumed. Repeated downs go on to super. The
                // up fires back only if that same press was tracked and not cancelled.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;

                } else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() &&
                        state.isTracking(event)) {//判断是否在跟踪KEYCODE_BACK事件

                    backActivity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Passing null turns interception off again.
     */
    public void setBackActivity(Activity backActivity) {
        this.backActivity = backActivity;
    }
}
