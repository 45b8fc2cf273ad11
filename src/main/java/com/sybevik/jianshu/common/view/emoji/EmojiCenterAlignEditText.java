package com.sybevik.jianshu.common.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText for text that carries emoji images
 */
public class EmojiCenterAlignEditText extends AppCompatEditText {

    public EmojiCenterAlignEditText(Context context) {
        super(context);
    }

    public EmojiCenterAlignEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiCenterAlignEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int emojiSize;

    /** Emoji (characters outside the basic plane) are drawn at this size in pixels; 0 keeps the text size. */
    public void setEmojiSize(int pixels) {
        emojiSize = pixels;
        onTextChanged(getText(), 0, 0, length());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        Editable editable = getText();
        if (emojiSize <= 0 || editable == null) {
            return;
        }
        for (int i = start; i < start + lengthAfter && i < editable.length(); i++) {
            if (Character.isHighSurrogate(editable.charAt(i)) && i + 1 < editable.length()) {
                editable.setSpan(new AbsoluteSizeSpan(emojiSize), i, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i++;
            }
        }
    }
}
