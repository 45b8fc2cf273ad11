/*
 * A ScrollView that acts as a nested-scrolling parent for a header above a scrolling child. It
 * finds the views by the tags "anchor" and "scroll". lineY is the anchor's top, or the child's top
 * if there is no anchor, and it is the furthest this layout flings. While the child reports being
 * at its top, this layout takes the child's pre-scrolls and pre-flings until scrollY reaches
 * lineY, and it also scrolls by whatever the child leaves unconsumed. On layout the child is sized
 * to this layout's height minus the anchor height. Direct drags use their own touch slop, velocity
 * tracker and ScrollerCompat fling, which computeScroll drains. scrollTo also suppresses certain
 * jumps, driven by flags the activity sets.
 */
package com.sybevik.jianshu.novel.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ScrollerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sybevik.jianshu.novel.activity.NovelMainActivity;

import jianshu.foundation.util.LogUtil;

public class NovelNestedScrollLayout extends ScrollView implements NestedScrollingParent {

    private final String TAG = NovelNestedScrollLayout.class.getSimpleName();

    private ScrollerCompat scroller;
    private View scrollChild;
    private View anchorView;

    /**
     * Stays -1 until the first layout, and onStartNestedScroll refuses nested scrolling while it
     * is -1.
     */
    private int lineY = -1;

    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private boolean isDragging = false;
    private int touchSlop;
    /**
     * 拖动状态下，所用的手指id
     */
    private int activePointerId = -1;
    /**
     * 拖动过程中，最近一次的触摸点y坐标
     */
    private int lastMotionY = 0;

    private Activity currentActivity;
    private boolean isPagerScrolling = false;
    private boolean isTabSelected;

    private boolean isFollowClick;
    private int followClickCount = 0;
    private int followScrollY;

    /**
     * Starts true and is recomputed on each scroll of an attached RecyclerView. onNestedPreScroll
     * and onNestedPreFling only act while it is true.
     */
    private boolean isAtTop = true;

    /**
     * Sets isAtTop to true only when adapter position 0 is the first visible item and its top is
     * at or below the list's top edge. For example, position 0 with top -12 gives false.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        int visibleItemCount;
        int firstVisibleItem;
        int totalItemCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int[] ret = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                int[] firstPosArray = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(ret);
                firstVisibleItem = firstPosArray[0];
            } else {
                // Any layout manager other than Linear or StaggeredGrid makes scrolling the child
                // throw.
                throw new IllegalArgumentException(" LayoutManager not instance of LinearLayoutManager ");
            }

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();

            // Cleared first, so every case that fails the check below leaves the flag false.
            isAtTop = false;

            LogUtil.logDebug(TAG, "onScrolled : totalItemCount = " + totalItemCount + "  firstVisibleItem = " + firstVisibleItem + "  visibleItemCount = " + visibleItemCount);
            if (firstVisibleItem == 0) {
                View view = recyclerView.getChildAt(0);
                if (view != null && view.getTop() >= 0) {
                    isAtTop = true;
                    LogUtil.logWarn(TAG, "------- TOP POSITION -------");
                }
            }
        }
    };

    public NovelNestedScrollLayout(Context context) {
        this(context, null);
    }

    private void resetDrag() {
        isDragging = false;
        recycleVelocityTracker();
    }

    /**
     * Used by scrollTo to turn the first positive scroll request into a scroll to 0.
     */
    private boolean isFirstScroll = true;
    
    private NestedScrollingParentHelper nestedScrollHelper;

    {
        // This instance initializer runs before either constructor body, so the helper exists no
        // matter which constructor is used.
        nestedScrollHelper = new NestedScrollingParentHelper(this);
    }

    /**
     * Called from the two-argument constructor, which the one-argument constructor also goes
     * through.
     */
    private void initScroller() {
        scroller = ScrollerCompat.create(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void adjustScrollChildHeight() {
        if (scrollChild != null) {
            ViewGroup.LayoutParams lp = scrollChild.getLayoutParams();
            // Only match or wrap heights are replaced. Once a pixel value is set, later layouts
            // skip this branch, so the first layout fixes the height. For example, a parent of
            // 1800 with an anchor of 120 gives a child of 1680.
            if (lp.height == ViewGroup.LayoutParams.FILL_PARENT ||
                    lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                int height = 0;
                if (null != anchorView) {
                    height = anchorView.getMeasuredHeight();
                }

                lp.height = getMeasuredHeight() - height;
                scrollChild.setLayoutParams(lp);
                LogUtil.logWarn(TAG, "measure child : " + scrollChild.getMeasuredHeight() + " = parentH:" + getMeasuredHeight() + " - anchorH:" + height);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Moves by the difference between the scroller position and the current scroll, and keeps
        // posting frames until the fling ends.
        if (scroller.computeScrollOffset()) {
            final int oldy = getScrollY();
            final int newy = scroller.getCurrY();
            if (oldy != newy) {
                scrollBy(0, newy - oldy);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void fling(int vy) {

        // Any running fling is cancelled first so that the new velocity replaces it. The scroller
        // is bounded between 0 and lineY, so a fling can never carry this layout past the line.
        scroller.abortAnimation();
        LogUtil.logInfo(TAG, "fling : startY = " + getScrollY() + " maxY = " + getHeight() + " vY = " + vy);
        scroller.fling(/*startX*/0, /*startY*/getScrollY(), /*velX*/0, /*velY*/vy,
                /*minX*/0, /*maxX*/0, /*minY*/0, /*maxY*/lineY,
                /*fX*/0, /*fy*/0);

        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollHelper.getNestedScrollAxes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollChild = findViewWithTag("scroll");
        anchorView = findViewWithTag("anchor");
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and we do the actual
         * scrolling there.
         */

        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger.  We want to intercept this
         * motion.
         */
        final int action = ev.getAction();
        // Once dragging has started, every move is taken without going through the checks below.
        if ((action == MotionEvent.ACTION_MOVE) && (isDragging)) {
            return true;
        }

        if (!isEnabled()) {
            // View is disabled, so let child views try to handle any touch events
            return false;
        }

        final int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch.
                 * ACTION_DOWN always refers to pointer index 0.
                 */
                lastMotionY = (int) ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);

                // Touching down during a fling stops it where it is, and the gesture is not
                // intercepted.
                if (!scroller.isFinished()) {
                    /*
                     * We're flinging: stop the fling right where
                     * the user put his finger down.
                     */
                    scroller.abortAnimation();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                /*
                 * Prevent hard-to-detect small movement.
                 */
                final int activePointerId = this.activePointerId;
                // -1 means no pointer went down through this method, so there is nothing to
                // measure from.
                if (activePointerId == -1) {
                    break;
                }

                final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (pointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }

                final int y = (int) MotionEventCompat.getY(ev, pointerIndex);
                final int yDiff = Math.abs(y - lastMotionY);
                // Dragging starts only beyond the touch slop, and only when no vertical nested
                // scroll is in progress. Otherwise the child keeps the gesture and feeds this
                // layout through the nested callbacks.
                if ((yDiff > touchSlop) && (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
                    isDragging = true;
                    lastMotionY = y;

                    final ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps ancestors from taking the gesture once this layout owns the drag.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // resetDrag also recycles the velocity tracker, so the next gesture starts fresh.
                isDragging = false;
                activePointerId = -1;
                resetDrag();
                break;
            }

            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return isDragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Order matters here, because the child height is fixed first and the line is then read
        // from the laid-out anchor.
        adjustScrollChildHeight();
        updateLinePosition();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtil.logWarn(TAG, "onNestedFling : velocityY = " + velocityY + " " + consumed);
        // Velocity the child did not use is turned into a fling of this layout, and the call
        // reports that it was handled.
        if (!consumed) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // fling this layout first while the child is at its top and the line is not reached
        LogUtil.logWarn(TAG, "onNestedPreFling : velocityY = " + velocityY + " scrollY = " + getScrollY());
        boolean consumed = false;

        // For example, with scrollY 200 and lineY 600 and the child at its top, this layout flings
        // and the child gets no fling. At scrollY 600 the child flings instead.
        if (isAtTop && getScrollY() < lineY) {
            fling((int) velocityY);
            consumed = true;
        }

        return consumed;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // scroll this layout first while the child is at its top and the line is not reached
        LogUtil.logDebug(TAG, "onNestedPreScroll : dy = " + dy + "  scrollY = " + getScrollY());

        // The whole dy is reported as consumed, so the child does not move. For example, with
        // scrollY 200 and lineY 600, a dy of 50 scrolls this layout to 250. A negative dy scrolls
        // it back toward 0.
        if (isAtTop && getScrollY() < lineY)  {
            consumeScroll(dy, consumed);
        }

        if (getScrollY() == lineY) {
            LogUtil.logVerbose(TAG, "--------------------- LINE POSITION ----------------- " + lineY);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // scroll this layout by what the child left unconsumed
        LogUtil.logWarn(TAG, "parent consumed : Consumed = dyConsumed = " + dyConsumed + " , dyUnconsumed = " + dyUnconsumed);
        // Scroll left over by the child, for example once its list has reached an end, moves this
        // layout.
        scrollBy(0, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        final boolean scrollVertical = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        LogUtil.logWarn(TAG, "onStartNestedScroll : child = " + child + " target = " + target);
        // Only vertical nested scrolls are accepted, and only once lineY is known. Accepting one
        // also hooks the top detector onto a RecyclerView target.
        boolean started = scrollVertical && lineY != -1;
        if (started) {
            attachRecyclerListener(target);
        }

        return started;
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogUtil.logWarn(TAG, "onStopNestedScroll : " + target);
        // Clears the axes held by the helper, which lets onInterceptTouchEvent start its own drags
        // again.
        nestedScrollHelper.onStopNestedScroll(target);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        final int actionMasked = MotionEventCompat.getActionMasked(ev);
        //trackVelocity
        trackVelocity(ev);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionY = (int) ev.getY();
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                if (activePointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                final int y = (int) MotionEventCompat.getY(ev, activePointerIndex);
                // Positive when the finger moves up, which scrolls the content up.
                int deltaY = lastMotionY - y;
                if (!isDragging && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    isDragging = true;
                    // The slop is removed so the content does not jump when the drag begins. For
                    // example, a deltaY of 30 with a slop of 8 scrolls by 22.
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }

                if (isDragging) {
                    // Scroll to follow the motion event
                    lastMotionY = y;

                    scrollBy(0, deltaY);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is in pixels per second and capped at the platform's maximum fling
                    // speed.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);

                    if (Math.abs(initialVelocity) > minFlingVelocity) {
                        // Negated because an upward finger velocity is negative while scrollY has
                        // to grow.
                        fling(-initialVelocity);
                    }
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetDrag();
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel resets the drag only when dragging was under way and this layout has
                // content.
                if (isDragging && getChildCount() > 0) {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetDrag();
                }
                break;

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                // A new finger becomes the tracked pointer, and its y is the new reference point.
                lastMotionY = (int) MotionEventCompat.getY(ev, index);
                activePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                onPointerUp(ev);
                // Re-reads the reference y for whichever pointer is now active.
                lastMotionY = (int) MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
                break;
        }

        String log = " onTouchEvent : action = " + actionMasked;
        Log.e(TAG, " \n ");
        // Returns true so that this view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void scrollTo(int x, int y) {

        // 第一次进来，不去滚动
        if (isFirstScroll && y > 0) {
            isFirstScroll = false;
            y = 0;
        }

        // These adjustments apply only when the hosting activity is a NovelMainActivity.
        if (currentActivity != null && currentActivity instanceof NovelMainActivity) {
            // The pager and tab flags each keep the current scroll position for one call and then
            // clear themselves.
            if (isPagerScrolling || isTabSelected || isFollowClick) {//如果是pager切换，则滚动不必回到原点
                if (isPagerScrolling) {
                    isPagerScrolling = false;
                    y = getScrollY();
                }

                if (isTabSelected) {
                    isTabSelected = false;
                    y = getScrollY();
                }

                if (isFollowClick) {
                    // Follow-click pins y to the saved position for two calls. On the third call
                    // the flag is cleared and that call is dropped without scrolling. With the
                    // count starting at 0, calls one and two scroll to followScrollY.
                    if (followClickCount == 2) {//执行两次scrollTo
                        isFollowClick = false;
                        return;
                    }
                    ++followClickCount;
                    y = followScrollY;
                }
            }
        }


        super.scrollTo(x, y);
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public void setIsPagerScrolling(boolean isPagerScrolling) {
        this.isPagerScrolling = isPagerScrolling;
    }

    public void setIsTabSelected(boolean isTabSelected) {
        this.isTabSelected = isTabSelected;
    }

    /**
     * Resets the counter and captures the current scroll as the position that scrollTo pins to.
     */
    public void setisIsFollowClick(boolean isFollowClick) {
        this.isFollowClick = isFollowClick;
        this.followClickCount = 0;
        this.followScrollY = getScrollY();
    }

    public NovelNestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void updateLinePosition() {
        if (anchorView != null) {
            // The anchor's top within its parent becomes the maximum scroll for flings and the
            // stop point for nested pre-scrolls.
            lineY = anchorView.getTop();
        } else if (scrollChild != null) {
            lineY = scrollChild.getTop();
        }

        LogUtil.logWarn(TAG, "LINE = " + lineY);
    }

    private void onPointerUp(MotionEvent ev) {
        // The lifted pointer's index is taken from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = (int) MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (velocityTracker != null) {
                // Cleared so that the velocity does not mix the movements of two different
                // fingers.
                velocityTracker.clear();
            }
        }
    }

    private void attachRecyclerListener(View target) {
        LogUtil.logDebug(TAG, "detectTargetPosition : target = " + target);
        // Removing before adding keeps each RecyclerView from getting the listener twice across
        // repeated nested scrolls.
        if (target instanceof RecyclerView) {
            ((RecyclerView) target).removeOnScrollListener(scrollListener);
            ((RecyclerView) target).addOnScrollListener(scrollListener);
        }
    }

    private void consumeScroll(int dy, int[] consumed) {
        scrollBy(0, dy);
        // Reports the full dy as used up, so the child scrolls nothing in this pass.
        consumed[0] = 0;
        consumed[1] = dy;
        LogUtil.logWarn(TAG, "parent consumed pre : " + consumed[1]);
    }

    private void trackVelocity(MotionEvent event) {
        // The tracker is created lazily and released again by resetDrag.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }
}
