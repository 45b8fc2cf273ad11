package com.sybevik.jianshu.common.widget.LoopViewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 轮播用的 ViewPager：翻过最后一页回到第一页；locked 时不能用手势翻页（只有一页时使用），自动轮播也停下
 */
public class LoopViewPager extends ViewPager {

    private boolean mLocked;
    private AutoScrollController mScrollTrigger;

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

    /**
     * 自动轮播在手指按下时暂停，松开后继续
     */
    public void setScrollTrigger(AutoScrollController trigger) {
        this.mScrollTrigger = trigger;
    }

    public boolean isScrollBlocked() {
        return mLocked;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mScrollTrigger != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mScrollTrigger.pause();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mScrollTrigger.resume();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Going past the last page starts again at the first.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (getAdapter() != null && getAdapter().getCount() > 0 && item >= getAdapter().getCount()) {
            item = 0;
        }
        super.setCurrentItem(item, smoothScroll);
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
