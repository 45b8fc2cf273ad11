package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.sybevik.jianshu.common.widget.clickspan.ClickableSpanMovementMethod;

/**
 * A TextView whose links take their taps while other touches go to the parent (give it one of
 * the movement methods below).
 */
public class TextViewFixTouchConsume extends AppCompatTextView {

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static class LocalLinkMovementMethod extends ClickableSpanMovementMethod {
    }

    public static class FixTouchMovementMethod extends ClickableSpanMovementMethod {
    }

    public static class MovementMethodHolder extends ClickableSpanMovementMethod {
    }
}
