package com.sybevik.jianshu.common.widget.method;

import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;

/**
 * Taps on links reach the ClickableSpan, other touches pass through (the rule of ClickableSpanMovementMethod)
 */
public class ClickableMovementMethod extends ClickableSpanMovementMethod {

    private static ClickableMovementMethod sInstance;

    public static ClickableMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableMovementMethod();
        }
        return sInstance;
    }

}
