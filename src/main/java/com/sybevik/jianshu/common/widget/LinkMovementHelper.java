package com.sybevik.jianshu.common.widget;

/**
 * Taps on links reach the ClickableSpan, other touches pass through (the rule of ClickableSpanMovementMethod)
 */
public class LinkMovementHelper extends com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod {

    private static LinkMovementHelper sInstance;

    public static LinkMovementHelper getInstance() {
        if (sInstance == null) {
            sInstance = new LinkMovementHelper();
        }
        return sInstance;
    }

    /**
     * The same method under the name callers use
     */
    public static class ClickableSpanMovementMethod extends com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod {
    }
}
