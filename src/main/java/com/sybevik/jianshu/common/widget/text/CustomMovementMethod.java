package com.sybevik.jianshu.common.widget.text;

import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;

/**
 * Taps on links reach the ClickableSpan, other touches pass through (the rule of ClickableSpanMovementMethod)
 */
public class CustomMovementMethod extends ClickableSpanMovementMethod {

    private static CustomMovementMethod sInstance;

    public static CustomMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new CustomMovementMethod();
        }
        return sInstance;
    }

}
