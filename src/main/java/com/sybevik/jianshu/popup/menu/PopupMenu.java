/*
 * Wraps a ListPopupWindow anchored to a view as a reusable menu whose rows a subclass adapter
 * draws from the items list. A PrepareMenuItemListener fills that list through addMenu inside
 * show. refreshMenu and switchTheme only raise a flag that the next show acts on by clearing and
 * refilling the list. Row clicks are mapped back by position to the item's itemId and passed to an
 * OnMenuItemClickedListener. Selector, background, offsets and width are fixed once in the
 * constructor.
 */
package com.sybevik.jianshu.popup.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.widget.window.ListPopupWindow;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupMenu
 * <p>
 * This class is reusable. Menu items are prepared on the first show and again on the next show
 * after refreshMenu or switchTheme was called.
 * <p>
 * So the best use case is put this class inside onCreate method or other initialised method which is called only once
 */
public abstract class PopupMenu {

    protected ListPopupWindow mListPopupWindow;
    protected BaseAdapter mBaseAdapter;

    private Context mContext;
    private View mAnchorView;
    private OnMenuItemClickedListener mOnMenuItemClickedListener;
    private PrepareMenuItemListener mPrepareMenuItemListener;
    /**
     * Shared with subclasses; their adapter must list rows in this order, since clicks are
     * resolved by row position into this list.
     */
    protected List<MenuItem2> items = new ArrayList<>();
    /**
     * False until the first show, which prepares items and attaches the adapter exactly once.
     */
    private boolean menuItemAttachedToAdapter = false;
    /**
     * Raised by refreshMenu and switchTheme and cleared by show; every read and write locks on
     * this object.
     */
    private boolean mMenuItemChanged = false;

    private boolean isMenuItemChanged() {
        synchronized (this) {
            return mMenuItemChanged;
        }
    }

    private void setMenuItemChangeFlag(boolean flag) {
        synchronized (this) {
            mMenuItemChanged = flag;
        }
    }

    public PopupMenu(Context context, View anchorView) {
        mContext = context;
        mAnchorView = anchorView;
        initWindow();
    }

    private void initWindow() {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mContext.getTheme();
        Resources resources = mContext.getResources();
        mListPopupWindow = new ListPopupWindow(mContext);
        mListPopupWindow.setAnchorView(mAnchorView);
        // Theme attributes are resolved to resource ids, so the selector and background come from
        // the context's theme at construction.
        theme.resolveAttribute(R.attr.press_selector, typedValue, true);
        mListPopupWindow.setListSelector(resources.getDrawable(typedValue.resourceId));
        theme.resolveAttribute(R.attr.card_corner_frame, typedValue, true);
        mListPopupWindow.setBackgroundDrawable(resources.getDrawable(typedValue.resourceId));
        mListPopupWindow.setDropDownGravity(Gravity.END);
        // dp values are converted to pixels and truncated by the int cast; at density 2.0 the
        // offsets become 8 and -8 px and the width 360 px.
        int verticalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
        mListPopupWindow.setVerticalOffset(verticalOffset);
        int horizontalOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4, resources.getDisplayMetrics());
        mListPopupWindow.setHorizontalOffset(horizontalOffset);
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, resources.getDisplayMetrics());
        mListPopupWindow.setWidth(width);
        mListPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(new ItemClickForwarder());
    }

    /**
     * Appends without checking for an existing itemId; contains can be used first to avoid
     * duplicates.
     */
    public void addMenu(MenuItem2 item) {
        items.add(item);
    }

    public void clearMenus() {
        items.clear();
    }

    /**
     * Linear scan by itemId; returns false on an empty list.
     */
    public boolean contains(int itemId) {
        for (MenuItem2 item : items) {
            if (item.itemId == itemId) {
                return true;
            }
        }
        return false;
    }

    public void dismiss() {
        mListPopupWindow.dismiss();
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isShowing() {
        return mListPopupWindow.isShowing();
    }

    /**
     * Show the menu popup.
     * <p>
     */
    public void show() {
        // On the first show items are not cleared before preparing, so items added through addMenu
        // earlier stay alongside the prepared ones.
        if (!menuItemAttachedToAdapter) {
            menuItemAttachedToAdapter = true;
            if (mPrepareMenuItemListener != null) {
                mPrepareMenuItemListener.onPrepareMenuItem(this);
            }

            mBaseAdapter = getAdapter();
            mListPopupWindow.setAdapter(mBaseAdapter);

            // Cleared so that a refreshMenu called before the first show does not cause a second
            // rebuild right away.
            setMenuItemChangeFlag(false);
        }
        // Rebuild path: the list is emptied, refilled by the listener and the existing adapter
        // notified; with no prepare listener the menu ends up empty.
        if (isMenuItemChanged()) {
            clearMenus();
            if (mPrepareMenuItemListener != null) {
                mPrepareMenuItemListener.onPrepareMenuItem(this);
            }
            if (mBaseAdapter != null) {
                mBaseAdapter.notifyDataSetChanged();
            }
            setMenuItemChangeFlag(false);
        }
        // A popup that is already showing is not shown again, but a rebuild above still reaches
        // its rows through the adapter notification.
        if (!isShowing()) {
            mListPopupWindow.show();
        }
    }

    /**
     * You should call this method if you changed menuItems, remember you need to re-call show method later
     */
    public void refreshMenu() {
        setMenuItemChangeFlag(true);
    }

    public void switchTheme() {
        setMenuItemChangeFlag(true);
    }

    public void setOnMenuItemClickedListener(OnMenuItemClickedListener onMenuItemClickedListener) {
        this.mOnMenuItemClickedListener = onMenuItemClickedListener;
    }

    public void setPrepareMenuItemListener(PrepareMenuItemListener prepareMenuItemListener) {
        this.mPrepareMenuItemListener = prepareMenuItemListener;
    }

    /**
     * Called only on the first show; the adapter should read the items list so later notifications
     * reflect rebuilt items.
     */
    protected abstract BaseAdapter getAdapter();

    public static class MenuItem2 {
        public int titleRes;
        public int itemId;
    }

    private class ItemClickForwarder implements AdapterView.OnItemClickListener {

        @SensorsDataInstrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a listener the click is not forwarded, but the tracking call below still
            // runs.
            if (mOnMenuItemClickedListener != null) {
                int itemId = items.get(position).itemId;
                mOnMenuItemClickedListener.onMenuItemClicked(itemId, view);
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }

    }

    public interface PrepareMenuItemListener {
        void onPrepareMenuItem(PopupMenu popupMenu);
    }

    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(int itemId, View view);
    }
}
