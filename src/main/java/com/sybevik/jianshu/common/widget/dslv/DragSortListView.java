package com.sybevik.jianshu.common.widget.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to a new place: a DragSortController starts the drag, the row's
 * picture (from the FloatViewManager) follows the finger, and the DropListener hears where it was let go.
 * Positions do not count header views.
 */
public class DragSortListView extends ListView {

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    public interface DragSortListener extends DropListener, DragListener, RemoveListener {
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    private View floatView;
    private int srcPosition = -1;
    private int floatTop;
    private int touchOffset;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /** Lifts the row at position under a finger at touchY; false when dragging is off or the row is not shown. */
    boolean startDrag(int position, int touchY) {
        if (!dragEnabled || floatViewManager == null || floatView != null || position < 0) {
            return false;
        }
        View row = getChildAt(getHeaderViewsCount() + position - getFirstVisiblePosition());
        View view = floatViewManager.onCreateFloatView(position);
        if (row == null || view == null) {
            return false;
        }
        view.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        view.layout(0, 0, row.getWidth(), row.getHeight());
        floatView = view;
        srcPosition = position;
        floatTop = row.getTop();
        touchOffset = touchY - row.getTop();
        invalidate();
        return true;
    }

    void dragTo(int touchY) {
        if (floatView != null) {
            floatTop = touchY - touchOffset;
            invalidate();
        }
    }

    /** Ends the drag; a drop hands the place under the float's middle to the DropListener, a remove the row to the RemoveListener. */
    void stopDrag(boolean drop, boolean remove) {
        if (floatView == null) {
            return;
        }
        int target = pointToPosition(getWidth() / 2, floatTop + floatView.getHeight() / 2);
        target = target == INVALID_POSITION ? (floatTop < 0 ? 0 : getCount() - 1) : target;
        target = Math.max(0, Math.min(target - getHeaderViewsCount(), getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1));
        floatViewManager.onDestroyFloatView(floatView);
        floatView = null;
        invalidate();
        if (remove && removeListener != null) {
            removeListener.remove(srcPosition);
        } else if (drop && dropListener != null) {
            dropListener.drop(srcPosition, target);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
