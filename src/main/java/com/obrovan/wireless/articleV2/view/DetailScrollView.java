package com.obrovan.wireless.articleV2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import jianshu.foundation.util.LogUtil;

/**
 * The article page's vertical container: the web view on top and the comment list below. It moves
 * itself between the two while its children scroll their own content; the children's touch
 * helpers hand it the moves and flings they don't take (scrollByDelta, flingWithVelocity).
 */
public class DetailScrollView extends LinearLayout {

    public interface IOnScrollOffsetListener {
        void onScrollOffset(int dy);
    }

    public interface IOnTouchUpOrCancleListener {
        void onTouchUpOrCancle();
    }

    public interface OnScrollChangeListener {
        void onScrollChange();
    }

    public interface OnScrollInterceptConditionScanner {
        boolean shouldNotIntercept(MotionEvent event);
    }

    private final OverScroller scroller;
    private WebScrollable webView;
    private int lastMaxWebContentHeight;
    private IOnScrollOffsetListener scrollOffsetListener;
    private IOnTouchUpOrCancleListener touchUpOrCancleListener;
    private OnScrollChangeListener scrollChangeListener;
    private OnScrollInterceptConditionScanner interceptConditionScanner;

    public DetailScrollView(Context context) {
        this(context, null);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
    }

    public static void log(String msg) {
        LogUtil.logInfo("DetailScrollView", msg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof WebScrollable) {
                webView = (WebScrollable) child;
                webView.setScrollView(this);
            } else if (child instanceof DetailScrollContainer) {
                ((DetailScrollContainer) child).setScrollView(this);
            }
        }
    }

    /** Each child as tall as it asks, match_parent being this view's height; the layout stacks them. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, height, 0);
        }
    }

    private int getMaxScrollY() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(getChildCount() - 1).getBottom() - getHeight());
    }

    /** Clamps a wanted move so it stays within [0, max scroll]. */
    public int adjustDeltaY(int dy) {
        int target = Math.max(0, Math.min(getMaxScrollY(), getScrollY() + dy));
        return target - getScrollY();
    }

    public void scrollByDelta(int dy) {
        int delta = adjustDeltaY(dy);
        if (delta != 0) {
            scrollBy(0, delta);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? getScrollY() > 0 : getScrollY() < getMaxScrollY();
    }

    public void flingWithVelocity(int velocityY) {
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, getMaxScrollY());
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Content moving up gives a negative offset.
        if (scrollOffsetListener != null) {
            scrollOffsetListener.onScrollOffset(oldt - t);
        }
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChange();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptConditionScanner != null && interceptConditionScanner.shouldNotIntercept(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && touchUpOrCancleListener != null) {
            touchUpOrCancleListener.onTouchUpOrCancle();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void scrollToTop() {
        scroller.forceFinished(true);
        scrollTo(0, 0);
        if (webView != null) {
            webView.scrollToY(0);
        }
    }

    /** Brings the comment list (the scroll container below the web view) to the top. */
    public void scrollToComment() {
        scroller.forceFinished(true);
        if (webView != null) {
            webView.scrollToY(webView.getScrollRange());
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof DetailScrollContainer) {
                scrollTo(0, Math.min(getChildAt(i).getTop(), getMaxScrollY()));
                return;
            }
        }
    }

    public void scrollWebTo(int y) {
        scrollTo(0, 0);
        if (webView != null) {
            webView.scrollToY(y);
        }
    }

    public int getWebHeight() {
        return webView instanceof View ? ((View) webView).getHeight() : 0;
    }

    /** True when the whole article fits in this view, so the web view has nothing to scroll. */
    public boolean getIsWebShortThanMax() {
        return webView != null && webView.getScaledContentHeight() < getHeight();
    }

    public int getLastMaxWebContentHeight() {
        return lastMaxWebContentHeight;
    }

    public void setLastMaxWebContentHeight(int height) {
        lastMaxWebContentHeight = height;
    }

    public void setIOnScrollOffsetListener(IOnScrollOffsetListener listener) {
        scrollOffsetListener = listener;
    }

    public void setIOnTouchUpOrCancleListener(IOnTouchUpOrCancleListener listener) {
        touchUpOrCancleListener = listener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    public void setOnScrollInterceptConditionScanner(OnScrollInterceptConditionScanner scanner) {
        interceptConditionScanner = scanner;
    }
}
