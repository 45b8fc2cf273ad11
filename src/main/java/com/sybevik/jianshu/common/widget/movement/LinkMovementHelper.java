package com.sybevik.jianshu.common.widget.movement;

import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;

/**
 * Taps on links reach the ClickableSpan, other touches pass through (the rule of ClickableSpanMovementMethod)
 */
public class LinkMovementHelper extends ClickableSpanMovementMethod {

    private static LinkMovementHelper sInstance;

    public static LinkMovementHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementHelper();
        }
        return sInstance;
    }

}
