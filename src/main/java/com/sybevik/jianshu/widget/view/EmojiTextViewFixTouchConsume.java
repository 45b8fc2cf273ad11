package com.sybevik.jianshu.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's emoji text view that passes on touches outside its links ({@link com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume}) under the name that older screens import.
 */
public class EmojiTextViewFixTouchConsume extends com.sybevik.jianshu.common.view.EmojiTextViewFixTouchConsume {
    public EmojiTextViewFixTouchConsume(Context context) {
        super(context);
    }

    public EmojiTextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
