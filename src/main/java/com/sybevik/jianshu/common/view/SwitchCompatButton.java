package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch under its view name (see widget.support.SwitchCompatButton)
 */
public class SwitchCompatButton extends com.sybevik.jianshu.common.widget.support.SwitchCompatButton {

    public SwitchCompatButton(Context context) {
        super(context);
    }

    public SwitchCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchCompatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
