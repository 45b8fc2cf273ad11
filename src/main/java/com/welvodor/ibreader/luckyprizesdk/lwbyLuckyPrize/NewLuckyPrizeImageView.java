/*
 * Image view that plays the frame animation of its own drawable when asked, and stops it again
 * when asked or when the view leaves its window. startAnimationDrawable keeps a reference to the
 * AnimationDrawable it started. clearAnimationDrawable stops only that kept reference, so a
 * drawable set after the start is not stopped here.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyLuckyPrize;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class NewLuckyPrizeImageView extends ImageView {
    public AnimationDrawable mAnimationDrawable;

    public NewLuckyPrizeImageView(Context context) {
        super(context);
    }

    public NewLuckyPrizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NewLuckyPrizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimationDrawable() {
        Drawable drawable = this.getDrawable();
        // If the drawable is another type or absent, nothing starts and the field keeps its
        // earlier value.
        if (drawable != null && drawable instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) drawable;
            mAnimationDrawable.start();
        }
    }

    public void clearAnimationDrawable() {
        if (mAnimationDrawable == null) {
            return;
        }
        try {
            mAnimationDrawable.stop();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        mAnimationDrawable = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation once the view is detached.
        clearAnimationDrawable();
    }
}
