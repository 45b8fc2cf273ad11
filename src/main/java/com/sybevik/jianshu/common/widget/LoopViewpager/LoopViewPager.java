package com.sybevik.jianshu.common.widget.LoopViewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 轮播用的 ViewPager：locked 时不能用手势翻页（只有一页时使用），自动轮播也停下
 */
public class LoopViewPager extends ViewPager {

    private boolean mLocked;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.mLocked = locked;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public boolean isScrollBlocked() {
        return mLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mLocked && super.onTouchEvent(ev);
    }
}
