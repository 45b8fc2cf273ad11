/*
 * Passes vertical drags on an inner list, either a DetailListView or a DetailRecyclerView, to the
 * outer DetailScrollView so the two scroll as one surface. Each event goes through onTouchEvent,
 * which feeds a VelocityTracker, turns the raw finger movement into a scroll delta and asks the
 * outer view to take it while the list sits at its top. The fields lastY, scrolled and the tracker
 * hold state for one gesture and are reset on ACTION_UP or ACTION_CANCEL. On release, a gesture
 * that moved the outer view ends in an outer fling driven by the tracked finger speed.
 */
package com.obrovan.wireless.articleV2.view.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.obrovan.wireless.articleV2.view.DetailListView;
import com.obrovan.wireless.articleV2.view.DetailRecyclerView;
import com.obrovan.wireless.articleV2.view.DetailScrollView;

import java.util.LinkedList;

public class ListViewTouchHelper {

    private DetailListView listView;
    private DetailScrollView scrollView;
    private DetailRecyclerView recyclerView;

    /**
     * Set once the outer view has scrolled during the current gesture; only then does ACTION_UP
     * start an outer fling.
     */
    private boolean scrolled;

    /**
     * Raw screen Y of the previous event; 0 marks that no start point is known yet.
     */
    private float lastY;

    private VelocityTracker velocityTracker;

    /**
     * Upper bound, in pixels per second, for the velocity computed on ACTION_UP.
     */
    private int maxFlingVelocity;

    public ListViewTouchHelper(DetailScrollView scrollView,
                               DetailListView listView) {
        this.scrollView = scrollView;
        this.listView = listView;

        init(scrollView.getContext());
    }

    public ListViewTouchHelper(DetailScrollView scrollView,
                               DetailRecyclerView recyclerView) {
        this.scrollView = scrollView;
        this.recyclerView = recyclerView;

        init(scrollView.getContext());
    }

    private void init(Context context) {
        new LinkedList<>();

        ViewConfiguration configuration = ViewConfiguration.get(context);
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                DetailScrollView.log("ListViewTouchHelper.onTouchEvent.ACTION_DOWN......."
                        + "mLastY=" + lastY);
                break;

            case MotionEvent.ACTION_MOVE:
                float nowY = event.getRawY();

                // A move without a recorded start point takes the current position as its start,
                // so its delta is 0 instead of the full raw Y.
                if (lastY == 0) {
                    lastY = nowY;
                }

                float deltaY = nowY - lastY;

                // Negated so a finger moving up gives a positive scroll delta, the sign the outer
                // view's scroll calls receive; e.g. raw Y going from 500 to 480 gives deltaY -20
                // and passes 20 to adjustDeltaY.
                int dy = scrollView.adjustDeltaY((int) -deltaY);


                DetailScrollView.log("ListViewTouchHelper.onTouchEvent.ACTION_MOVE,"
                        + ".......dy=" + dy
                        + "\n,deltaY=" + deltaY
                        + "\n,nowY=" + nowY
                        + "\n,mLastY=" + lastY
                        + "\n,ListView.canScrollVertically=" + canScrollVertically(-1)
                        + "\n,mScrollView.canScrollVertically=" + scrollView.canScrollVertically(-1)
                        + "\n,mScrollView.getScrollY=" + scrollView.getScrollY()
                );

                // The outer scroll view takes the move while the list is at its top or the outer view can still go back
                if ((!canScrollVertically(-1) && dy < 0)
                        || (scrollView.canScrollVertically(-1) && dy > 0)) {
                    scrollView.scrollByDelta(dy);
                    scrolled = true;
                    lastY = nowY;
                    // Returning false tells the caller the outer view took this move; every other
                    // path returns true.
                    return false;
                } else {
                    lastY = nowY;
                }


                break;

            case MotionEvent.ACTION_UP:
                DetailScrollView.log("ListViewTouchHelper.onTouchEvent.ACTION_UP...");

                if (!canScrollVertically(-1)
                        && scrolled) {
                    // Velocity in pixels per second for pointer 0, capped at maxFlingVelocity,
                    // then negated to match the scroll-delta sign used on ACTION_MOVE.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float yVelocity = velocityTracker.getYVelocity(0);

                    scrollView.flingWithVelocity(-(int) yVelocity);

                    DetailScrollView.log("ListViewTouchHelper.onTouchEvent.ACTION_UP......"
                            + "ScrollView.fling:" + (-yVelocity));
                }

                lastY = 0f;
                recycleVelocityTracker();
                scrolled = false;
                break;

            case MotionEvent.ACTION_CANCEL:
                lastY = 0f;
                recycleVelocityTracker();
                scrolled = false;
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Exactly one of the two list fields is set, by whichever constructor ran; direction -1 asks
     * whether the content can still scroll up.
     */
    private boolean canScrollVertically(int direction) {
        if (listView != null) {
            return listView.canScrollVertically(direction);
        } else {
            return recyclerView.canScrollVertically(direction);
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker == null) {
            return;
        }
        velocityTracker.recycle();
        velocityTracker = null;
    }
}
