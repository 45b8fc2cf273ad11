/*
 * Switch whose checked state can be set in code without notifying its change listener.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import androidx.appcompat.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchCompatButton extends SwitchCompat {


    private CompoundButton.OnCheckedChangeListener mListener;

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
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // Keeps its own copy of the listener so that setIsChecked can reattach it after detaching
        // it.
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /***
     * 设置选中状态，不触发监听回调
     */
    public void setIsChecked(boolean isChecked) {
        // Detaching first keeps this setChecked change from reaching mListener; the listener is
        // reattached right after.
        super.setOnCheckedChangeListener(null);
        setChecked(isChecked);
        super.setOnCheckedChangeListener(mListener);
    }

}
