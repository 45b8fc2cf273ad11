package com.sybevik.jianshu.common.widget.clickspan;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Passes taps on a ClickableSpan to the span and lets every other touch through, so the text
 * view (or its parent) still gets its own clicks and the text does not scroll.
 */
public class ClickableSpanMovementMethod extends BaseMovementMethod {

    private static ClickableSpanMovementMethod sInstance;

    public static ClickableSpanMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickableSpanMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClickableSpan span = spanAt(widget, buffer, event);
        if (span == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            span.onClick(widget);
        }
        return true;
    }

    static ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
