package com.sybevik.jianshu.view.rounded_imageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's rounded image view ({@link com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView})
 * under the name that older screens import.
 */
public class RoundedImageView extends com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
