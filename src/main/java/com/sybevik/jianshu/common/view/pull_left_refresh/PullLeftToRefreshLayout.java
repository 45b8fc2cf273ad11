package com.sybevik.jianshu.common.view.pull_left_refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 包着一个横向列表：列表已经滑到最右端时继续向左拉，松手时拉过阈值就回调 OnRefreshListener（如打开“查看更多”页）
 */
public class PullLeftToRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final float DRAG_RATE = 0.5F;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private OnRefreshListener mRefreshListener;
    private OnScrollListener mScrollListener;
    private boolean mViewPagerParent;
    private float mDownX;
    private float mDownY;
    private boolean mPulling;

    public PullLeftToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullLeftToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.mRefreshListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }

    /**
     * 放在 ViewPager 里时，横向拖动不交给外层
     */
    public void setViewPagerParent(boolean viewPagerParent) {
        this.mViewPagerParent = viewPagerParent;
    }

    public void refreshTheme() {
        invalidate();
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    notifyScroll(true);
                    if (dx < 0 && !content.canScrollHorizontally(1)) {
                        mPulling = true;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                notifyScroll(false);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (!mPulling || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.min(0F, (ev.getX() - mDownX) * DRAG_RATE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean reached = -content.getTranslationX() >= mRefreshDistance;
                content.animate().translationX(0F).setDuration(200).start();
                mPulling = false;
                notifyScroll(false);
                if (reached && ev.getActionMasked() == MotionEvent.ACTION_UP && mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
                return true;
        }
        return true;
    }

    private void notifyScroll(boolean scrolling) {
        if (mViewPagerParent && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scrolling);
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollChange(scrolling);
        }
    }
}
