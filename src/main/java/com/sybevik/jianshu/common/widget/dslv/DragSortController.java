package com.sybevik.jianshu.common.widget.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Starts and steers the drags of a DragSortListView from its touches: a drag starts on the drag handle
 * (on touch down, or once the finger moves), follows the finger and drops where it is let go. With removing
 * on, a drag let go after moving sideways more than half the list's width removes the row instead.
 */
public class DragSortController extends ListViewFloatViewManager implements View.OnTouchListener {
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    private final DragSortListView listView;
    private final int touchSlop;
    private int dragHandleId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = ON_DOWN;

    private int downPosition = -1;
    private int downX;
    private int downY;

    public DragSortController(DragSortListView listView) {
        super(listView);
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = handlePosition(x, y);
                if (downPosition >= 0 && dragInitMode == ON_DOWN && (sortEnabled || removeEnabled)) {
                    return listView.startDrag(downPosition, y);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (listView.isDragging()) {
                    listView.dragTo(y);
                    return true;
                }
                if (downPosition >= 0 && (sortEnabled || removeEnabled)
                        && (Math.abs(y - downY) > touchSlop || Math.abs(x - downX) > touchSlop)) {
                    return listView.startDrag(downPosition, downY);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downPosition = -1;
                if (listView.isDragging()) {
                    boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    boolean remove = up && removeEnabled && Math.abs(x - downX) > listView.getWidth() / 2;
                    listView.stopDrag(up && sortEnabled, remove);
                    return true;
                }
                return false;
            default:
                return listView.isDragging();
        }
    }

    /** The row (not counting headers) whose drag handle is under x, y, or -1; with no handle id any row counts. */
    private int handlePosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == DragSortListView.INVALID_POSITION || position < listView.getHeaderViewsCount()) {
            return -1;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return -1;
        }
        if (dragHandleId != 0) {
            View handle = row.findViewById(dragHandleId);
            if (handle == null) {
                return -1;
            }
            Rect rect = new Rect();
            handle.getHitRect(rect);
            View parent = (View) handle.getParent();
            while (parent != null && parent != row) {
                rect.offset(parent.getLeft(), parent.getTop());
                parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
            }
            if (!rect.contains(x - row.getLeft(), y - row.getTop())) {
                return -1;
            }
        }
        return position - listView.getHeaderViewsCount();
    }
}
