/*
 * Lets a vertical nested scroll from the child tagged "scroll" first move this ScrollView up to an
 * anchor line, and only then lets the child scroll its own content. onFinishInflate finds the
 * tagged views. Each layout pass sizes the scroll child to fit below the anchor and recomputes the
 * line. onStartNestedScroll accepts only vertical scrolls, and only once the line is known; it
 * also hooks a RecyclerView listener that keeps isTopPosition current. Pre-scrolls and pre-flings
 * go to this layout only while the child is at its top and scrollY is below the line. Leftover
 * child scroll moves this layout, and flings stop at the line. Outside nested scrolling it handles
 * its own drags and flings, and scrollTo can cancel certain scroll requests.
 */
package com.sybevik.jianshu.widget;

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

import com.sybevik.jianshu.ui.user.notebook.normal.activity.NotebookActivityOld;

import jianshu.foundation.util.LogUtil;

/**
 * A ScrollView acting as {@link NestedScrollingParent}: it scrolls itself until the anchor line
 * is reached and then leaves further scrolling to the nested child (tagged "scroll").
 */
public class NestedScrollLayout extends ScrollView implements NestedScrollingParent {

    private final String TAG = NestedScrollLayout.class.getSimpleName();

    /**
     * Tags looked up with findViewWithTag in onFinishInflate; each view is null if no descendant
     * carries the tag.
     */
    private static final String TAG_SCROLL = "scroll";
    private static final String TAG_ANCHOR = "anchor";

    private View scrollView;
    private View anchorView;
    private Activity currentActivity;

    /**
     * The scrollY at which this layout stops taking the scroll. -1 means no layout has computed it
     * yet, and onStartNestedScroll refuses nested scrolls while it is -1.
     */
    private int switchLinePosition = -1;

    /**
     * True from onNestedScrollAccepted until onStopNestedScroll.
     */
    boolean hasNestedScroll = false;

    /**
     * Set once a touch moves past the touch slop with no vertical nested scroll active; from then
     * on this view intercepts MOVE events.
     */
    private boolean mIsBeingDragged = false;
    private int mTouchSlop;
    /**
     * Id of the pointer whose y drives dragging; INVALID_POINTER after UP or CANCEL ends a drag.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Y of the active pointer at the last handled event, in whole pixels; deltas in onTouchEvent
     * are measured from it.
     */
    private int mLastMotionY = 0;
    private static final int INVALID_POINTER = -1;
    /**
     * Runs flings from fling(); computeScroll reads it each frame and applies its position.
     */
    private ScrollerCompat mScroller;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * One-shot flags that scrollTo reads and clears; they only take effect while currentActivity
     * is a NotebookActivityOld.
     */
    private boolean isPagerScrolling = false;
    private boolean mIsTabSelected;
    private int mIsFollowClickScrollY;
    private boolean mIsFollowClick;
    private int followClickProcessingCount = 0;

    /**
     * Starts true, so a nested scroll that arrives before any onScrolled callback treats the child
     * as being at its top.
     */
    private boolean isTopPosition = true;

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Only a LinearLayoutManager can report the first visible position, so any other
            // layout manager makes this listener throw.
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager;
                linearLayoutManager = (LinearLayoutManager) layoutManager;
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
            } else {
                throw new IllegalArgumentException(" LayoutManager not instance of LinearLayoutManager ");
            }

            // Reset on every callback. It becomes true again only when adapter position 0 is first
            // and its view's top is at or below the list's top edge, meaning the list is fully
            // scrolled up.
            isTopPosition = false;
            LogUtil.logDebug(TAG, "onScrolled : " + "totalItemCount = " + totalItemCount + "  firstVisibleItem = " + firstVisibleItem + "  visibleItemCount = " + visibleItemCount);

            if (firstVisibleItem == 0) {
                View firstVisibleItemView = recyclerView.getChildAt(0);
                if (firstVisibleItemView != null && firstVisibleItemView.getTop() >= 0) {
                    isTopPosition = true;
                    LogUtil.logWarn(TAG, "------- TOP POSITION -------");
                }
            }
        }
    };
    /**
     * Cleared by the first scrollTo call with a positive y, which is forced to 0.
     */
    private boolean first = true;
    /**
     * Records the axes of the accepted nested scroll, and getNestedScrollAxes reads them back.
     */
    private NestedScrollingParentHelper mParentHelper;
    private VelocityTracker mVelocityTracker;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before init and before any nested-scroll callback, all of which go through it.
        mParentHelper = new NestedScrollingParentHelper(this);
        init();
    }

    /**
     * The anchor line is the top of the anchor view, or of the scroll view if there is no anchor.
     */
    private void calculateSwitchLinePosition() {
        // Example: if the anchor's top is 600 px inside the content, this layout scrolls itself
        // until scrollY reaches 600, where the anchor sits at the viewport's top. If neither view
        // exists, the previous value is kept, which is -1 at first.
        if (anchorView != null) {
            switchLinePosition = anchorView.getTop();
        } else if (scrollView != null) {
            switchLinePosition = scrollView.getTop();
        }

        LogUtil.logWarn(TAG, "LINE = " + switchLinePosition);
    }

    /**
     * Scrolls this layout by dy and reports the whole dy as consumed.
     */
    private void consumeEvent(int dy, int[] consumed) {
        // View.scrollBy goes through this class's scrollTo, so the pager and tab flags can turn
        // this move into a no-op.
        scrollBy(0, dy);

        // Reporting all of dy as consumed leaves the nested child nothing to scroll for this step.
        consumed[0] = 0;
        consumed[1] = dy;
        LogUtil.logWarn(TAG, "parent consumed pre : " + consumed[1]);
    }

    /**
     * For OnScrollListener to detect target's position
     */
    private void detectTargetPosition(View target) {
        LogUtil.logDebug(TAG, "detectTargetPosition : target = " + target);
        if (target instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) target;
            // Removing first keeps the listener registered once, however many nested scrolls start
            // on the same RecyclerView.
            rv.removeOnScrollListener(onScrollListener);
            rv.addOnScrollListener(onScrollListener);
        }
    }

    private void endDrag() {
        mIsBeingDragged = false;

        releaseVelocityTracker();
    }

    private void init() {
        mScroller = ScrollerCompat.create(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    /**
     * Created lazily; onTouchEvent feeds it every event, and endDrag recycles it.
     */
    private void obtainVelocityTracker(final MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Extracts the index of the pointer that is lifting from the packed action value.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mLastMotionY = (int) MotionEventCompat.getY(ev, newPointerIndex);
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
            if (mVelocityTracker != null) {
                // Clears earlier samples so the fling velocity is not mixed from two fingers.
                mVelocityTracker.clear();
            }

        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void setNestedScrollViewHeight() {
        if (scrollView != null) {
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            final int scrollLPHeight = lp.height;
            // Only the symbolic sizes are replaced, so an explicit pixel height set in XML is left
            // alone. Once this runs, lp.height is a plain pixel count, so later layout passes skip
            // it and the child keeps that first height.
            if (scrollLPHeight == ViewGroup.LayoutParams.MATCH_PARENT
                    || scrollLPHeight == ViewGroup.LayoutParams.WRAP_CONTENT
                    || scrollLPHeight == ViewGroup.LayoutParams.FILL_PARENT) {
                int anchorHeight = 0;
                if (anchorView != null) {
                    anchorHeight = anchorView.getMeasuredHeight();
                }
                // Example: a 1920 px layout with a 150 px anchor gives the scroll child 1770 px,
                // exactly the space below the anchor when scrollY is at the line.
                lp.height = getMeasuredHeight() - anchorHeight;
                scrollView.setLayoutParams(lp);

                LogUtil.logWarn(TAG, "measure child : " + scrollView.getMeasuredHeight() + " = parentH:" + getMeasuredHeight() + " - anchorH:" + anchorHeight);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a fling runs, the gap between the scroller's y and the current scrollY is applied
        // through scrollBy. Another frame is posted until computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            final int oldX = getScrollY();
            final int y = mScroller.getCurrY();

            if (oldX != y) {
                scrollBy(0, y - oldX);
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void fling(int velocityY) {
        // A new fling replaces one still running.
        mScroller.abortAnimation();
        LogUtil.logVerbose(TAG, "fling : startY = " + getScrollY() + " maxY = " + getHeight() + " vY = " + velocityY);
        // The y range is 0 to switchLinePosition, so this layout's own fling never passes the
        // anchor line. Example: with the line at 600, scrollY 300 and a strong upward velocity,
        // the fling ends at 600.
        mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, switchLinePosition, 0, 0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public int getNestedScrollAxes() {
        // Non-zero only between onNestedScrollAccepted and onStopNestedScroll;
        // onInterceptTouchEvent uses it to leave touches to a child that is nested-scrolling.
        return mParentHelper.getNestedScrollAxes();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = findViewWithTag(TAG_SCROLL);
        anchorView = findViewWithTag(TAG_ANCHOR);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Once dragging, every MOVE is taken without further checks.
        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            // We're being dragged so we don't need to inspect the event.
            return true;
        }
        if (!isEnabled()) {
            return false;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId != INVALID_POINTER) {

                    final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                    if (pointerIndex == -1) {
                        Log.e(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                        break;
                    }

                    final int y = (int) MotionEventCompat.getY(ev, pointerIndex);
                    final int yDiff = Math.abs(y - mLastMotionY);
                    // Takes over only past the slop, and only when no vertical nested scroll is
                    // active, so a scrolling child keeps its events.
                    if (yDiff > mTouchSlop && (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL) == 0) {
                        mIsBeingDragged = true;
                        mLastMotionY = y;
                        ViewParent parent = getParent();
                        if (parent != null) {
                            // Stops ancestors from stealing the drag.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch.
                 * ACTION_DOWN always refers to pointer index 0.
                 */
                mLastMotionY = (int) ev.getY();
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                /*
                 * Stop a running fling.
                 */
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /* Release the drag */
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                endDrag();
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mIsBeingDragged;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass. The child height is fixed first, then the line is taken from
        // the current positions, so the line follows changes to the anchor's position.
        setNestedScrollViewHeight();
        calculateSwitchLinePosition();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        LogUtil.logWarn(TAG, "onNestedFling : velocityY = " + velocityY + " " + consumed);
        // After the child's own fling, a fling the child did not consume is run by this layout,
        // bounded by the line as in fling().
        if (!consumed) {
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        LogUtil.logWarn(TAG, "onNestedPreFling : velocityY = " + velocityY + " scrollY = " + getScrollY());

        if (isTopPosition && (getScrollY() < switchLinePosition)) { // is TOP and not over the anchor line
            fling((int) velocityY);
            return true;
        }
        return false;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        LogUtil.logDebug(TAG, "onNestedPreScroll : dy = " + dy + "  scrollY = " + getScrollY());
        // Same condition as pre-fling, for either direction. Once scrollY reaches the line,
        // scrolls pass to the child.
        if (isTopPosition && (getScrollY() < switchLinePosition)) { // is TOP and not over the anchor line
            consumeEvent(dy, consumed);
        }
        if (getScaleY() == switchLinePosition) {
            LogUtil.logInfo(TAG, "--------------------- LINE POSITION ----------------- " + switchLinePosition);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        LogUtil.logWarn(TAG, "parent consumed : Consumed = dyConsumed = " + dyConsumed + " , dyUnconsumed = " + dyUnconsumed);
        // Scroll the child could not use moves this layout. Example: at scrollY 600 with the child
        // already at its top, pulling down 30 px gives dyUnconsumed -30 and scrollY 570.
        scrollBy(0, dyUnconsumed);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        hasNestedScroll = true;
        // The helper stores the axes that getNestedScrollAxes reports.
        mParentHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Only vertical nested scrolls are accepted, and only after a layout pass has set the
        // line.
        boolean result = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;

        LogUtil.logWarn(TAG, "onStartNestedScroll : child = " + child + " target = " + target);

        result = result && switchLinePosition != -1;
        if (result) {
            // Hooks the RecyclerView listener so isTopPosition tracks this target.
            detectTargetPosition(target);
        }
        return result;
    }

    @Override
    public void onStopNestedScroll(View target) {
        LogUtil.logWarn(TAG, "onStopNestedScroll : " + target);
        hasNestedScroll = false;
        // Clears the stored axes, which lets onInterceptTouchEvent start drags again.
        mParentHelper.onStopNestedScroll(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        // Every event is recorded, so the velocity on UP covers the whole gesture.
        obtainVelocityTracker(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN: { // 按下
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                // Remember where the motion event started
                mLastMotionY = (int) ev.getY();
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: { // 移动
                final int activePointerIndex = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                if (activePointerIndex == -1) {
                    Log.e(TAG, "Invalid pointerId=" + mActivePointerId + " in onTouchEvent");
                    break;
                }

                final int y = (int) MotionEventCompat.getY(ev, activePointerIndex);

                // Positive when the finger moves up, which scrolls the content up.
                int deltaY = mLastMotionY - y;
                if (!mIsBeingDragged && Math.abs(deltaY) > mTouchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    mIsBeingDragged = true;
                    if (deltaY > 0) {
                        // Removing the slop stops the first drag step from jumping. Example: last
                        // y 500, y 480, slop 16 → deltaY 20 becomes 4.
                        deltaY -= mTouchSlop;
                    } else {
                        deltaY += mTouchSlop;
                    }
                }
                if (mIsBeingDragged) {
                    scrollBy(0, deltaY);
                    mLastMotionY = y;
                }
                break;
            }
            case MotionEvent.ACTION_UP: { // 松开
                if (mIsBeingDragged) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, mActivePointerId);
                    if (Math.abs(initialVelocity) > mMinimumVelocity) {
                        // Negated because a finger moving down, a positive velocity, must lower
                        // scrollY.
                        fling(-initialVelocity);
                    }
                    mActivePointerId = INVALID_POINTER;
                    endDrag();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged && getChildCount() > 0) {
                    mActivePointerId = INVALID_POINTER;
                    endDrag();
                }
                break;
            // A finger that is added becomes the active pointer, and deltas continue from its y.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int index = MotionEventCompat.getActionIndex(ev);
                final int y = (int) MotionEventCompat.getY(ev, index);
                mLastMotionY = y;
                mActivePointerId = MotionEventCompat.getPointerId(ev, index);
                break;
            }
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // onSecondaryPointerUp may have switched the active pointer, so its y is read
                // again here.
                final int y = (int) MotionEventCompat.getY(ev,
                        MotionEventCompat.findPointerIndex(ev, mActivePointerId));
                mLastMotionY = y;
                break;
        }

        String actionLog = " onTouchEvent : action = " + action;
        Log.e(TAG, " \n ");

        // Returning true for every action, DOWN included, makes the rest of the gesture arrive
        // here.
        return true;
    }


    @Override
    public void scrollTo(int x, int y) {
        // Only the first call with a positive y is forced to 0, keeping the layout at its top;
        // calls with y of 0 or less leave the flag set.
        if (first && y > 0) {
            first = false;
            y = 0;
        }
        // Each set flag is cleared and y is replaced by the current scrollY, which turns exactly
        // one scroll request into a no-op. If both flags are set, one call clears both.
        if (currentActivity != null && currentActivity instanceof NotebookActivityOld) {
            if (isPagerScrolling || mIsTabSelected) {
                if (isPagerScrolling) {
                    isPagerScrolling = false;
                    y = getScrollY();
                }
                if (mIsTabSelected) {
                    mIsTabSelected = false;
                    y = getScrollY();
                }
            }
        }

        super.scrollTo(x, y);
    }

    /**
     * Only a NotebookActivityOld makes scrollTo honour the pager and tab flags.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * When true, the next scrollTo call keeps the current scroll position.
     */
    public void setIsPagerScrolling(boolean isPagerScrolling) {
        this.isPagerScrolling = isPagerScrolling;
    }

    /**
     * When true, the next scrollTo call keeps the current scroll position.
     */
    public void setIsTabSelected(boolean isSelected) {
        this.mIsTabSelected = isSelected;
    }
}
