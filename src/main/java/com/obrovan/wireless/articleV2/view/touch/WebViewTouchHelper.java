/*
 * Joins a DetailWebView to the outer DetailScrollView at the web view's bottom edge, for both
 * finger drags and momentum. onTouchEvent turns each drag step into a scroll delta and gives it to
 * the outer view once the web view cannot go further down, or while the outer view can still
 * scroll down. overScrollBy receives the web view's own scroll steps and keeps the last few with
 * timestamps. When a step reaches the end of the range, it flings the outer view with their
 * average speed, unless the touching flag set by onTouchEvent shows a finger is down.
 */
package com.obrovan.wireless.articleV2.view.touch;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.obrovan.wireless.articleV2.view.DetailScrollView;
import com.obrovan.wireless.articleV2.view.DetailWebView;

import java.util.LinkedList;

import jianshu.foundation.util.LogUtil;

public class WebViewTouchHelper {

    private DetailScrollView scrollView;
    private DetailWebView webView;

    private float lastY;
    private float lastX;

    /**
     * Recomputed on each event: true only for ACTION_DOWN and ACTION_MOVE.
     */
    private boolean touching = false;

    /**
     * Sliding window of at most five recent scroll steps, used to estimate speed at the end of the
     * range.
     */
    private LinkedList<SpeedItem> speedItems;

    private VelocityTracker velocityTracker;

    public WebViewTouchHelper(DetailScrollView scrollView,
                              DetailWebView webView) {
        this.scrollView = scrollView;
        this.webView = webView;

        init(scrollView.getContext());
    }

    private void init(Context context) {
        speedItems = new LinkedList<>();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        configuration.getScaledMaximumFlingVelocity();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public void overScrollBy(int deltaY, int scrollY,
                             int scrollRangeY,
                             boolean isTouchEvent) {
        if (speedItems.size() >= 5) {
            speedItems.removeFirst();
        }

        // A step that stays inside the range is recorded; one that reaches or passes it empties
        // the window.
        if (deltaY + scrollY < scrollRangeY) {
            speedItems.add(new SpeedItem(deltaY, SystemClock.uptimeMillis()));
        } else {
            if (!speedItems.isEmpty()) {
                // The web view reached its end: hand the recent scroll speed over to the outer view as a fling
                int sumDeltaY = 0;
                for (SpeedItem item : speedItems) {
                    sumDeltaY += item.deltaY;
                }

                int aveSpeed = 0;
                // Time between the oldest and newest entries in milliseconds; a single entry gives
                // 0 and skips the fling.
                int sumTime = (int) (speedItems.getLast().time - speedItems.getFirst().time);
                speedItems.clear();

                if (sumTime > 0 && sumDeltaY != 0) {
                    // Integer pixels per millisecond, times 1000 for pixels per second; e.g.
                    // deltas summing to 70 over 40 ms give 70/40 = 1 and velocityY 1000, while 30
                    // over 40 ms gives 0.
                    aveSpeed = sumDeltaY / sumTime;

                    int velocityY = aveSpeed * 1000;
                    boolean canScrollVertically = canWebViewScroll(1);
                    DetailScrollView.log("WebViewTouchHelper.overScrollBy......"
                            + "ScrollView.fling:" + (-velocityY)
                            + "\n,webViewCanScrollBottom=" + canScrollVertically
                            + "\n,isTouched=" + isTouchEvent
                    );
                    // The web view hands its momentum to the outer view only when it is at its
                    // bottom and no finger is down, so a drag never triggers this fling.
                    if (!canScrollVertically && !touching) {
                        scrollView.flingWithVelocity(velocityY);
                    }
                }
            }
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        DetailScrollView.log("WebViewTouchHelper...onTouchEvent.ev = " + event.getAction());

        touching = event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                lastX = event.getRawX();
                DetailScrollView.log("WebViewTouchHelper.onTouchEvent.ACTION_DOWN......");
                break;

            case MotionEvent.ACTION_MOVE:
                float nowY = event.getRawY();
                float nowX = event.getRawX();

                float deltaY = nowY - lastY;
                // A finger moving up gives a positive dy, the direction toward the end of the web
                // content.
                int dy = scrollView.adjustDeltaY((int) -deltaY);

                lastY = nowY;
                lastX = nowX;

                DetailScrollView.log("WebViewTouchHelper.onTouchEvent.ACTION_MOVE,"
                        + ".......dy=" + dy
                        + "\n,deltaY=" + deltaY
                        + "\n,WebView.canScrollVertically=" + canWebViewScroll(1)
                        + "\n,WebView.getScrollY=" + webView.getScrollY()
                        + "\n,mScrollView.canScrollVertically=" + scrollView.canScrollVertically(1)
                        + "\n,mScrollView.getScrollY=" + scrollView.getScrollY()
                );

                // The outer view takes upward drags once the web view is at its end, and downward
                // drags (dy < 0) while the outer view itself is not at its bottom.
                if ((!canWebViewScroll(1) && dy > 0)
                        || (scrollView.canScrollVertically(1) && dy < 0)) {
                    LogUtil.logInfo("WebViewTouchHelper-mScrollView", "dy:" + dy);
                    scrollView.scrollByDelta(dy);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                lastY = 0;
                recycleVelocityTracker();
                break;
            default:
                break;
        }

        return true;
    }

    private boolean canWebViewScroll(int direction) {
        // With no web view this is false, so the outer view takes every upward drag.
        return webView != null && webView.canScrollVertically(direction);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker == null) {
            return;
        }
        velocityTracker.recycle();
        velocityTracker = null;
    }
}
