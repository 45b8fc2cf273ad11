/*
 * Extends the scroll-aware list so that each scroll callback, after forwarding to any outside
 * listener, does two jobs. It tracks whether the list sits at its top, and it tracks the scroll
 * direction so it can tell an OnFloatingChangeListener about up, down and bottom. init must run
 * first, because it registers the internal listener and supplies the view whose height sets a dead
 * zone at the top. onTouchEvent then uses the tracked position to tell the grandparent view
 * whether it may intercept touches.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.sybevik.jianshu.api.OnFloatingChangeListener;
import com.obrovan.haruki.R;

import jianshu.foundation.util.Logger;

public class NoteListView extends ListViewLisOnBottom {

    /**
     * The internal listener is registered through super, because this class's
     * setOnScrollPassListener only stores an outside listener. floatingView is read without a null
     * check whenever the first item is visible.
     */
    public void init(View view) {
        floatingView = view;
        super.setOnScrollPassListener(onScrollPassListener);
    }

    private ListViewLisOnBottom.OnScrollPassListener onScrollPassListener = new ListViewLisOnBottom.OnScrollPassListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (NoteListView.this.onScrollPassListener2 != null) {
                NoteListView.this.onScrollPassListener2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            analysisNestEvent(view, firstVisibleItem, visibleItemCount, totalItemCount);
            analysisFloatingEvent(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (NoteListView.this.onScrollPassListener2 != null) {
                NoteListView.this.onScrollPassListener2.onScrollStateChanged(view, scrollState);
            }
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }
    };


    private View floatingView;
    private OnFloatingChangeListener onFloatingChangeListener;

    /**
     * Top of the first visible child at the last callback; 0 also serves as not yet set.
     */
    private int preScrollY = 0;
    private enum ORIENTATION {NULL, UP, DOWN}

    private ORIENTATION oriention = ORIENTATION.NULL;

    /**
     * Stays -1 until the first callback that gets past the top dead zone.
     */
    private int preFirstVisibleItem = -1;


    public void setOnFloatingChangeListener(OnFloatingChangeListener onFloatingChangeListener) {
        this.onFloatingChangeListener = onFloatingChangeListener;
    }

    private void analysisFloatingEvent(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        View child0 = view.getChildAt(0);

        if (child0 == null) return;

        int scrollY = child0.getTop();

        if (firstVisibleItem == 0) {

            int titlebarHeight = floatingView.getHeight();

            // While item 0 is visible and its top has moved no further than the floating view's
            // height, no direction is reported. With a height of 120 px, a top of -80 returns here
            // and a top of -150 goes on. An unmeasured floating view (height 0) also returns.
            if (titlebarHeight <= 0 || Math.abs(scrollY) <= titlebarHeight) {
                return;
            }
        }

        // 初始化
        if (preFirstVisibleItem == -1) {
            preFirstVisibleItem = firstVisibleItem;
        }

        // 首个可见项变化时重置 scrollY
        if (preFirstVisibleItem != firstVisibleItem) {
            Logger.error(this, "first item change " + preFirstVisibleItem + " --> " + firstVisibleItem);
            // Tops of different children cannot be compared, so the new child's top becomes the
            // baseline and no direction is seen on this call.
            preScrollY = scrollY;
            preFirstVisibleItem = firstVisibleItem;
        }

        // A real top of exactly 0 also takes this branch, which again yields no direction.
        if (preScrollY == 0) {
            preScrollY = scrollY;
        }

        // A drop of more than 1 px in the top means the content moved up: going from -10 to -20
        // gives 10 and reports onScrollDown. The listener is told only when the direction changes,
        // not on each callback.
        if (preScrollY - scrollY > 1) {
            if (oriention != ORIENTATION.DOWN) {
                oriention = ORIENTATION.DOWN;
                if (onFloatingChangeListener != null) {
                    onFloatingChangeListener.onScrollDown();
                }
            }
        } else if (scrollY - preScrollY > 1) {
            if (oriention != ORIENTATION.UP) {
                oriention = ORIENTATION.UP;
                if (onFloatingChangeListener != null) {
                    onFloatingChangeListener.onScrollUp();
                }
            }
        }

        preScrollY = scrollY;


        // The bottom counts as reached only when the last item is visible and its bottom equals
        // the list height exactly. Each callback in that state calls onScrollToBottom again.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {

            View childLast = view.getChildAt(visibleItemCount - 1);
            int bottomC = childLast.getBottom();
            int bottomP = view.getHeight();
            if (bottomC == bottomP) {
                Logger.error(this, "==== to bottom ===");

                if (onFloatingChangeListener != null) {
                    onFloatingChangeListener.onScrollToBottom();
                }
            }
        }
    }


    /**
     * Pull distance in pixels before the grandparent may intercept; the constructors replace 50
     * with twice the dp_10 dimension.
     */
    private int SENSOR_DIS = 50;

    public enum CRITICAL_POSITION {ON, DOWN, UP}

    /**
     * UP turns nested handling off: analysisNestEvent returns at once, so the value stays UP until
     * outside code assigns this public field. ON means item 0's top is at or below the list's top,
     * and DOWN means the list is scrolled.
     */
    public CRITICAL_POSITION position = CRITICAL_POSITION.UP;

    private OnScrollPassListener onScrollPassListener2;


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.debug(this, "onSizeChanged : " + h + "/" + oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.debug(this, "onMeasure : " + MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.debug(this, "onLayout : " + t + "/" + b);
    }

    public NoteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources resources = context.getResources();

        if (resources != null) {
            SENSOR_DIS = resources.getDimensionPixelOffset(R.dimen.dp_10) * 2;
        }
    }

    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = context.getResources();

        if (resources != null) {
            SENSOR_DIS = resources.getDimensionPixelOffset(R.dimen.dp_10) * 2;
        }
    }

    public NoteListView(Context context) {
        super(context);
        Resources resources = context.getResources();

        if (resources != null) {
            SENSOR_DIS = resources.getDimensionPixelOffset(R.dimen.dp_10) * 2;
        }
    }

    private final static int MIN_DIS = 1;
    private float downY = 0;
    /**
     * Y of the previous move event, used for the direction of each move, while downY anchors the
     * total pull distance.
     */
    float preY = 0;

    private void analysisNestEvent(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (position == CRITICAL_POSITION.UP) {
            Logger.error(this, " onScroll : CRITICAL_POSITION.UP  " + position);
            return;
        }

        if (firstVisibleItem == 0) {

            View topChildView = view.getChildAt(0);
            if (topChildView == null) return;

            int top = topChildView.getTop();
            Logger.debug(this, " listview top = " + top + "  " + position);

            if (top >= 0) {
                position = CRITICAL_POSITION.ON;
            } else {
                position = CRITICAL_POSITION.DOWN;
            }

        } else {
            position = CRITICAL_POSITION.DOWN;
        }
        Logger.verbose(this, " onScroll : " + firstVisibleItem + "  " + visibleItemCount + "  " + totalItemCount + "  " + position);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean isParentIntercept = super.onInterceptTouchEvent(ev);

        Logger.verbose(this, " onInterceptTouchEvent : " + ev.getAction() + "  " + position + "  " + isParentIntercept);

        return isParentIntercept;
    }

    // 根据列表所处位置决定是否禁止外层父布局拦截触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The list must have both a parent and a grandparent; the grandparent is the view told
        // whether it may intercept.
        ViewParent parent = getParent().getParent();
        // true asks the grandparent not to intercept. Actions outside the switch, such as
        // ACTION_UP, keep this default.
        boolean intercept = true;
        String orienttion = " - ";

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN: {

                // On a down event, the grandparent is blocked unless the position is UP.
                intercept = (position != CRITICAL_POSITION.UP);

                preY = ev.getY();
                downY = ev.getY();

            }
            break;

            case MotionEvent.ACTION_MOVE:

                float moveY = ev.getY();

                switch (position) {
                    case ON:

                        // True when y grows, that is, when the finger moves down the screen.
                        boolean isToUp = ((moveY - preY) > 0);

                        if (isToUp) {

                            orienttion = " < ";

                            // The pull is measured from the down point. With SENSOR_DIS at 40, a
                            // down at y 100 and a move to y 150 gives 50, so the grandparent may
                            // take over.
                            if ((moveY - downY) > SENSOR_DIS) {
                                intercept = false;
                                Logger.warn(this, " disallow false : " + (moveY - downY));
                            }

                        } else {
                            orienttion = " > ";
                            intercept = true;
                        }

                        break;
                    case DOWN:
                        intercept = true;
                        break;
                    case UP:
                        intercept = false;
                        break;
                }

                preY = moveY;

                break;
            case MotionEvent.ACTION_CANCEL:

                // A cancel hands interception back to the grandparent.
                intercept = false;

                Logger.debug(this, " ACTION_CANCEL onTouchEvent : " + ev.getAction() + "  " + ev.getY() + "    " + position + " " + intercept + "  " + orienttion);
                break;
        }

        Logger.verbose(this, " --- onTouchEvent : " + ev.getAction() + "  " + ev.getY() + "    " + position + " " + intercept + "  " + orienttion);
        parent.requestDisallowInterceptTouchEvent(intercept);

        // The base class still handles every event, whatever was requested of the grandparent.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollPassListener(OnScrollPassListener onScrollPassListener) {
        onScrollPassListener2 = onScrollPassListener;
    }

}
