package com.sybevik.jianshu.common.widget.text;

import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;

/**
 * Taps on links reach the ClickableSpan, other touches pass through (the rule of ClickableSpanMovementMethod)
 */
public class TextLinkMovement extends ClickableSpanMovementMethod {

    private static TextLinkMovement sInstance;

    public static TextLinkMovement getInstance() {
        if (sInstance == null) {
            sInstance = new TextLinkMovement();
        }
        return sInstance;
    }

}
