/*
 * Base for clickable text spans with a chosen colour and no underline; subclasses supply onClick.
 */
package com.sybevik.jianshu.common.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ColorClickableSpan extends ClickableSpan {
    private int mTextColor = 0;

    public ColorClickableSpan() {

    }

    public ColorClickableSpan(int mTextColor) {
        this.mTextColor = mTextColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Colour 0 means unset and falls back to the paint's link colour, so fully transparent
        // black can't be chosen.
        ds.setColor(mTextColor == 0 ? ds.linkColor : mTextColor);
        ds.setUnderlineText(false);
    }
}
