/*
 * Header for the chapter-edit list with the standard view constructors; initViews and release
 * exist so callers can invoke them, but both do nothing.
 */
package com.sybevik.jianshu.novel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class NovelEditChaptersHeaderLayout extends LinearLayout {

    public NovelEditChaptersHeaderLayout(Context context) {
        this(context, null);
    }

    public void initViews() {

    }

    public NovelEditChaptersHeaderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void release() {

    }

    public NovelEditChaptersHeaderLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
