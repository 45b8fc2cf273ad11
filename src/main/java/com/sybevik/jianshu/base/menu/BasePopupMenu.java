package com.sybevik.jianshu.base.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.ListPopupWindow;

import com.sybevik.jianshu.util.ReadModeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down menu under an anchor view: subclasses draw the rows of {@link #items}, a tap on a row
 * tells the listener the row's menu id.
 */
public abstract class BasePopupMenu {

    public static class MenuItem {
        public int iconId;
        public int titleId;
        public int menuId;

        public MenuItem(int titleId, int menuId) {
            this.titleId = titleId;
            this.menuId = menuId;
        }
    }

    public static class Item extends MenuItem {
        public Item(int titleId, int menuId) {
            super(titleId, menuId);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int menuId, View view);
    }

    protected final List<MenuItem> items = new ArrayList<>();
    protected final Context context;
    private final ListPopupWindow popup;
    private OnItemClickListener listener;

    public BasePopupMenu(Context context, View anchor) {
        this.context = context;
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setContentWidth((int) (160 * context.getResources().getDisplayMetrics().density));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(items.get(position).menuId, view);
                }
            }
        });
        onSwitchTheme(ReadModeUtils.Theme.DAY);
    }

    /** The adapter that draws the rows of {@link #items}. */
    protected abstract BaseAdapter getAdapter();

    public void addMenu(MenuItem item) {
        items.add(item);
    }

    public void clearMenus() {
        items.clear();
    }

    public void setOnMenuItemClickedListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnMenuItemClickedListener(final MenuItemHelper.OnMenuItemClickedListener listener) {
        setOnMenuItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int menuId, View view) {
                listener.onMenuItemClicked(menuId, view);
            }
        });
    }

    public void show() {
        popup.setAdapter(getAdapter());
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /** White rows by day, dark grey rows by night. */
    public void onSwitchTheme(ReadModeUtils.Theme theme) {
        popup.setBackgroundDrawable(new ColorDrawable(theme == ReadModeUtils.Theme.NIGHT ? Color.parseColor("#3F3F3F") : Color.WHITE));
    }
}
