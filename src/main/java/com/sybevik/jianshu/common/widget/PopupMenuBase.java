/*
 * Base for an anchored drop-down menu drawn by a ListPopupWindow: the constructor builds and
 * themes the window, and subclasses supply the adapter that renders items. The adapter is fetched
 * lazily on the first show. Item edits made after that point raise a flag so that show later calls
 * notifyDataSetChanged. A click maps the list position back to its MenuItem2's menuId for the
 * listener, and is then reported to the Sensors Data tracking helper.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.window.ListPopupWindow;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public abstract class PopupMenuBase {
    /**
     * Becomes true once getAdapter has been called and attached; from then on, edits to items must
     * be announced to the adapter.
     */
    private boolean menuItemAttachedToAdapter = false;
    private boolean modifyItemAfterSetAdapter = false;
    private Context mContext;
    private View mAnchorView;
    protected ListPopupWindow mListPopupWindow;
    protected BaseAdapter mBaseAdapter;
    protected List<MenuItem2> items = new ArrayList<>();
    private OnMenuItemClickedListener mOnMenuItemClickedListener;

    public PopupMenuBase(Context context, View anchorView) {
        this.mContext = context;
        this.mAnchorView = anchorView;
        this.initWindow();
    }

    /**
     * Resolves the themed press_selector and card_corner_frame attributes to drawables for the
     * list selector and the background, anchors the window to the end edge, and sets the width
     * last.
     */
    private void initWindow() {
        TypedValue tv = new TypedValue();
        Resources.Theme theme = this.mContext.getTheme();
        Resources res = this.mContext.getResources();
        this.mListPopupWindow = new ListPopupWindow(this.mContext);
        this.mListPopupWindow.setAnchorView(this.mAnchorView);
        theme.resolveAttribute(R.attr.press_selector, tv, true);
        this.mListPopupWindow.setListSelector(res.getDrawable(tv.resourceId));
        theme.resolveAttribute(R.attr.card_corner_frame, tv, true);
        this.mListPopupWindow.setBackgroundDrawable(res.getDrawable(tv.resourceId));
        this.mListPopupWindow.setDropDownGravity(Gravity.END);
        this.mListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        this.mListPopupWindow.setModal(false);
        this.mListPopupWindow.setOnItemClickListener(new MenuItemClickListener());
        this.setListPopupWindowWidth();
    }

    public Context getContext() {
        return this.mContext;
    }

    protected abstract BaseAdapter getAdapter();

    /**
     * Re-resolves the same two attributes against the context's current theme, so the window picks
     * up that theme's drawables.
     */
    public void onSwitchTheme(ThemeManager.THEME newTheme) {
        Resources.Theme currentTheme = this.mContext.getTheme();
        TypedValue tv = new TypedValue();
        currentTheme.resolveAttribute(R.attr.press_selector, tv, true);
        this.mListPopupWindow.setListSelector(this.mContext.getResources().getDrawable(tv.resourceId));
        currentTheme.resolveAttribute(R.attr.card_corner_frame, tv, true);
        this.mListPopupWindow.setBackgroundDrawable(this.mContext.getResources().getDrawable(tv.resourceId));
    }

    public void setListPopupWindowWidth() {
        // 170 dp is converted to pixels for the current density, for example 340 px at density
        // 2.0.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170.0F, this.mContext.getResources().getDisplayMetrics());
        this.mListPopupWindow.setWidth(width);
    }

    public void setOnMenuItemClickedListener(OnMenuItemClickedListener l) {
        this.mOnMenuItemClickedListener = l;
    }

    /**
     * Calling show on a popup that is already open only attaches or refreshes the adapter, because
     * the window's own show is skipped.
     */
    public void show() {
        if (!this.menuItemAttachedToAdapter) {
            this.menuItemAttachedToAdapter = true;
            this.mBaseAdapter = this.getAdapter();
            this.mListPopupWindow.setAdapter(this.mBaseAdapter);
        }

        // The flag is never cleared, so once items have been edited, every later show calls
        // notifyDataSetChanged.
        if (this.modifyItemAfterSetAdapter) {
            this.mBaseAdapter.notifyDataSetChanged();
        }

        if (!this.isShowing()) {
            this.mListPopupWindow.show();
        }

    }

    public boolean isShowing() {
        return this.mListPopupWindow.isShowing();
    }

    /**
     * Before the adapter is attached there is nothing to notify, so only later additions raise the
     * flag.
     */
    public void addMenu(MenuItem2 menuItem) {
        this.items.add(menuItem);
        if (this.menuItemAttachedToAdapter) {
            this.modifyItemAfterSetAdapter = true;
        }

    }

    /**
     * Does a linear scan; duplicate menuIds are allowed, and the method returns true on the first
     * match.
     */
    public boolean contains(int menuId) {
        for (MenuItem2 menuItem : this.items) {
            if (menuItem.menuId == menuId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Raises the flag even before the adapter exists, so the first show after a clear also calls
     * notifyDataSetChanged.
     */
    public void clearMenus() {
        this.items.clear();
        this.modifyItemAfterSetAdapter = true;
    }

    public void dismiss() {
        this.mListPopupWindow.dismiss();
    }

    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(int menuId, View view);
    }

    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        private MenuItemClickListener() {
        }

        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (PopupMenuBase.this.mOnMenuItemClickedListener != null) {
                // The position indexes items directly, so the adapter must list the entries in
                // items order; for example, position 2 gives items.get(2).menuId.
                int menuId = PopupMenuBase.this.items.get(position).menuId;
                PopupMenuBase.this.mOnMenuItemClickedListener.onMenuItemClicked(menuId, view);
            }

            // Tracking runs whether or not a listener is set.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    }

    public static class MenuItem2 {
        public int iconId;
        public int titleId;
        public int menuId;
        public int position = 0;

        /**
         * Delegates to the three-argument constructor with iconId 0.
         */
        public MenuItem2(int titleId, int menuId) {
            this(0, titleId, menuId);
        }

        public MenuItem2(int iconId, int titleId, int menuId) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.menuId = menuId;
        }
    }
}
