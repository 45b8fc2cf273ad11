package com.sybevik.jianshu.common.view.emoji;

import android.content.Context;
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
}
