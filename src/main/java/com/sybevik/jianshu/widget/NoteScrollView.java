/*
 * Scrolls a page whose content ends in an embedded NoteListView, and pins the scroll at a critical
 * offset where the list takes over. After init stores that offset and the list, each scroll change
 * compares the scroll top with the offset, writes the list's position state (ON once pinned, UP
 * above it), and snaps or pins the scroll. onInterceptTouchEvent reads that same state to decide
 * whether touches stay with the list. Each scroll change also reports direction flips past the
 * floating view's height and one-time read-to-top and read-to-bottom events, while onMeasure
 * disarms the next programmatic scroll through canScroll.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.FloatingChangeListener;
import com.obrovan.haruki.R;
import jianshu.foundation.util.Logger;

public class NoteScrollView extends ScrollView {

    private View floatingView;

    private enum ORIENTATION {NULL, UP, DOWN}

    /**
     * Scroll offset at which the list is pinned; it is compared with the scroll top t in
     * analysisNestEvent and in the read-to-bottom check.
     */
    private int mCriticalLine;
    private NoteListView mListview;
    /**
     * True only while the last touch event seen was ACTION_UP, so scrolling that continues after
     * the finger lifts, such as a fling, may snap to the critical line.
     */
    private boolean isUp;
    private static final int MIN_DIS = 1;
    private static final int SCREEN_HEIGHT = JSMainApplication.screenHeight;
    private int topOffset = 300;
    private int bottomOffset = 600;
    /**
     * Distance above the critical line within which a post-release scroll snaps onto it; both
     * constructors replace the default 100 with four times the dp_10 dimension.
     */
    private int SENSOR_SCOPE = 100;
    private OnReadPositionListener onReadPositionListener;
    private FloatingChangeListener onFloatingChangeListener;

    /**
     * Set by either init; until then touch handling falls straight through to ScrollView and
     * onScrollChanged does nothing, since mListview is still null.
     */
    private boolean isInit = false;

    /**
     * Cleared by every onMeasure; while it is false and a list is attached, the next scrollTo or
     * scrollBy is swallowed and sets it back to true.
     */
    public boolean canScroll = true;

    /**
     * Number of intercepts still refused while the list is pinned; reset to 3 whenever that case
     * does not apply.
     */
    private int delayCount = 3;

    /**
     * Each flag is set once and never cleared here, so each read-position callback fires at most
     * once per view.
     */
    private boolean hasReadToTop = false;
    private boolean hasRecordToBottom = false;

    private ORIENTATION oriention = ORIENTATION.NULL;

    /**
     * Last scroll top seen above the floating view's height; 0 means none has been recorded yet.
     */
    private int preTop = 0;
    /**
     * Only the two-argument constructor also scales topOffset and bottomOffset; this one keeps the
     * 300 and 600 defaults.
     */
    public NoteScrollView(Context context) {
        super(context);
        Resources resources = context.getResources();
        if (resources != null) {
            SENSOR_SCOPE = resources.getDimensionPixelOffset(R.dimen.dp_10) * 4;
        }
    }

    public NoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();
        if (resources != null) {
            SENSOR_SCOPE = resources.getDimensionPixelOffset(R.dimen.dp_10) * 4;
            topOffset = resources.getDimensionPixelOffset(R.dimen.dp_10) * 15;
            bottomOffset = resources.getDimensionPixelOffset(R.dimen.dp_10) * 30;
        }
    }

    public void setOnReadPositionListener(OnReadPositionListener onReadPositionListener) {
        this.onReadPositionListener = onReadPositionListener;
    }

    /***
     * 评论列表整体的展示位置
     * @param criticalLine 评论初始的位置
     * @param listview 评论listview
     */
    public void init(int criticalLine, NoteListView listview) {
        // The list takes this view's current height, which is 0 before layout has run, so calling
        // this too early leaves the list with zero height.
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = getHeight();
        listview.setLayoutParams(params);
        Logger.debug(this, " init criticalLine = " + criticalLine + "  scrollview height = " + getHeight());
        mCriticalLine = criticalLine;
        mListview = listview;
        isInit = true;
    }

    /**
     * Same as the other init, except the list height comes from the caller instead of from this
     * view.
     */
    public void init(int criticalLine, NoteListView listview, int listViewHeight) {
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = listViewHeight;
        listview.setLayoutParams(params);
        Logger.debug(this, " init criticalLine = " + criticalLine + "  listViewHeight = " + listViewHeight);
        mCriticalLine = criticalLine;
        mListview = listview;
        isInit = true;
    }


    /***
     * 设置评论列表的临界位置，可用于还原位置等操作
     * scroll为true且已初始化时，会将scrollview滚动至相应位置
     * @param criticalLine
     */
    public void setCriticalLine(int criticalLine, boolean scroll) {
        Logger.debug(this, " setCriticalLine = " + criticalLine);
        this.mCriticalLine = criticalLine;

        if (isInit && scroll) {
            // The Handler binds to the calling thread's looper, so this must be called on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // When the list is not pinned, a 1 px upward nudge triggers onScrollChanged so
                    // the new line is checked against the current offset; otherwise the view jumps
                    // straight to the new line.
                    if (mListview.position == NoteListView.CRITICAL_POSITION.UP) {
                        scrollBy(0, -1);
                    } else {
                        scrollTo(0, mCriticalLine);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // After a measure pass, the first scrollTo is dropped once a list is attached and only
        // re-arms canScroll; later calls scroll normally.
        if (!canScroll && mListview != null) {
            canScroll = true;
        }else{
            super.scrollTo(x, y);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        if (!canScroll && mListview != null) {
            canScroll = true;
            // When a swallowed scrollBy was moving down by more than 1 px, the list goes back to
            // its first item and the page backs up 5 px; canScroll is already true, so that
            // recursive call reaches ScrollView.
            if (y > 1) {
                mListview.setSelection(0);
                scrollBy(0, -5);
            }
        }else{
            super.scrollBy(x, y);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.debug(this, "onMeasure : " + MeasureSpec.getSize(heightMeasureSpec));

        canScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        if (!isInit) {
            result = super.onInterceptTouchEvent(ev);
        }else{
            result = super.onInterceptTouchEvent(ev);
            Logger.verbose(this, " onInterceptTouchEvent : " + (ev.getAction() + "  " + mListview.position + "  " + result));
            // While the list is DOWN, touches are never intercepted, so they stay with the list.
            if (mListview != null && mListview.position == NoteListView.CRITICAL_POSITION.DOWN) {
                result = false;
            }
            // While pinned, the first three intercepts ScrollView would make are refused; with
            // delayCount at 3, calls see 3, 2 and 1 and are refused, then 0 is allowed. Any other
            // case restores the count.
            if (mListview != null && mListview.position == NoteListView.CRITICAL_POSITION.ON && result) {
                Logger.debug(this, " onInterceptTouchEvent delay count = " + delayCount);
                if(delayCount > 0){
                    result = false;
                }
                delayCount--;
            }else{
                delayCount = 3;
            }
        }
        return result;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isInit) {
            analysisNestEvent(l, t, oldl, oldt);
            analysisFloatingEvent(l, t, oldl, oldt);

            if (onReadPositionListener != null) {
                // Because of the else-if, the bottom check is skipped on the scroll change that
                // fires readToTop.
                if (!hasReadToTop && t < topOffset) {
                    hasReadToTop = true;
                    onReadPositionListener.readToTop(t);
                }else if(!hasRecordToBottom && (mCriticalLine <= SCREEN_HEIGHT || Math.abs(mCriticalLine - t - SCREEN_HEIGHT) < 100)){
                    hasRecordToBottom = true;
                    onReadPositionListener.readToBottom(t);
                }
            }
        }
    }

    private void analysisNestEvent(int l, int t, int oldl, int oldt) {
        // At or past the line, the scroll is clamped back to the line and the list is marked ON,
        // so the page itself never rests beyond it.
        if (t >= mCriticalLine) {
            setVerticalScrollBarEnabled(false);
            mListview.position = NoteListView.CRITICAL_POSITION.ON;
            Logger.debug(this, "  scrollTo line position " + mCriticalLine + "  " + mListview.position);
            scrollTo(l, mCriticalLine);
        }else if(isUp && mCriticalLine - t < SENSOR_SCOPE){
            setVerticalScrollBarEnabled(false);
            Logger.info(this, "  smoothScrollTo line position " + mCriticalLine + "  " + mListview.position);
            smoothScrollTo(l, mCriticalLine);
        }else{
            setVerticalScrollBarEnabled(true);
            mListview.position = NoteListView.CRITICAL_POSITION.UP;
        }
    }

    public void setOnFloatingChangeListener(FloatingChangeListener onFloatingChangeListener) {
        this.onFloatingChangeListener = onFloatingChangeListener;
    }

    private void analysisFloatingEvent(int l, int t, int oldl, int oldt) {
        // floatingView must be set before the first scroll after init, because its height is read
        // here on every scroll change.
        int titlebarHeight = floatingView.getHeight();
        if (titlebarHeight >=0 && t >= titlebarHeight) {
            if(preTop == 0){
                preTop = t;
            }

            // Moves of 1 px or less are ignored, and each callback fires only when the direction
            // flips; preTop 500 then t 510 reports down once, and further downward steps report
            // nothing.
            if(t - preTop > 1) { //down
                if (oriention != ORIENTATION.DOWN) {
                    oriention = ORIENTATION.DOWN;
                    if (onFloatingChangeListener != null) {
                        onFloatingChangeListener.onScrollDown();
                    }
                }
            }else if(preTop - t > 1 ){ //up
                if (oriention != ORIENTATION.UP) {
                    oriention = ORIENTATION.UP;
                    if (onFloatingChangeListener != null) {
                        onFloatingChangeListener.onScrollUp();
                    }
                }
            }
            preTop = t;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        if (!isInit) {
            result = super.onTouchEvent(ev);
        }else{
            // Any other action, including a new ACTION_DOWN, clears isUp before ScrollView handles
            // the event.
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                isUp = true;
            }else{
                isUp = false;
            }

            result = super.onTouchEvent(ev);
        }
        return result;
    }

    public void setFloatingView(View floatingView) {
        this.floatingView = floatingView;
    }

    /**
     * Receives the one-time read-position events, each with the scroll top at the moment it fired.
     */
    public interface OnReadPositionListener {
        void readToTop(int position);
        void readToBottom(int position);
    }

}
