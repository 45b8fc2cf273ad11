package com.sybevik.jianshu.common.view;

import android.content.Context;
import android.widget.TextView;

import com.sybevik.jianshu.widget.view.URLImageGetter;

/**
 * Loads the emoji images of comment HTML into the text view, each one line high (see URLImageGetter)
 */
public class EmojiImageGetter extends URLImageGetter {

    public EmojiImageGetter(TextView target, Context context) {
        super(target, context);
    }
}
