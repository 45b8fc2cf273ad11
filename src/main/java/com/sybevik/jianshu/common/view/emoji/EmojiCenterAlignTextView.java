package com.sybevik.jianshu.common.view.emoji;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView for text that carries emoji images
 */
public class EmojiCenterAlignTextView extends AppCompatTextView {

    public EmojiCenterAlignTextView(Context context) {
        super(context);
    }

    public EmojiCenterAlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiCenterAlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
