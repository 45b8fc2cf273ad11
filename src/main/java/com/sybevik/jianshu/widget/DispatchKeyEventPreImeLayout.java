/*
 * Intercepts the Back key before the input method gets it and passes a completed press to the
 * activity given to setBackActivity, calling its onBackPressed. The first down is tracked and
 * consumed, and the matching uncanceled up triggers the call. Other keys go to the normal
 * LinearLayout handling, as does Back when no activity is set or there is no dispatcher state.
 */
package com.sybevik.jianshu.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import jianshu.foundation.util.Logger;

public class DispatchKeyEventPreImeLayout extends LinearLayout {
    private Activity mBackActivity;

    public DispatchKeyEventPreImeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchKeyEventPreImeLayout(Context context) {
        super(context);
    }

    public void setBackActivity(Activity activity) {
        mBackActivity = activity;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        Logger.debug(this, "dispatchKeyEventPreIme(" + event + ")");
        if (mBackActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Tracking lets isTracking match the later up to this down; repeated downs
                    // skip this branch and reach super.
                    state.startTracking(event, this);
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP
                        && !event.isCanceled() && state.isTracking(event)) {
                    mBackActivity.onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
