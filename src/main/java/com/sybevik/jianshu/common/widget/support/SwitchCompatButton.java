/*
 * Lets code set the checked state of a SwitchCompat without firing the listener.
 */
package com.sybevik.jianshu.common.widget.support;

import android.content.Context;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;

public class SwitchCompatButton extends SwitchCompat {
    /**
     * Keeps its own copy of the listener so that setIsChecked can reattach it after a silent
     * change.
     */
    private OnCheckedChangeListener checkedListener;

    public SwitchCompatButton(Context context) {
        super(context);
    }

    public SwitchCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setIsChecked(boolean isChecked) {
        // Detaches the listener, changes the state and reattaches it, so only user taps trigger
        // the callback.
        super.setOnCheckedChangeListener(null);
        setChecked(isChecked);
        super.setOnCheckedChangeListener(checkedListener);
    }
}
