package com.sybevik.jianshu.common.widget.popupmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

/**
 * 锚定在一个 View 上的菜单弹窗，可以给出显示位置的偏移
 */
@SuppressLint("RestrictedApi")
public class PopupMenu {

    public interface MenuItemClickListener {
        boolean onMenuItemClick(MenuItem menuItem);
    }

    private final Context context;
    private final MenuBuilder menu;
    private final MenuPopupHelper popupHelper;
    private MenuItemClickListener listener;

    public PopupMenu(Context context, View anchor) {
        this.context = context;
        menu = new MenuBuilder(context);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
                return listener != null && listener.onMenuItemClick(item);
            }

            @Override
            public void onMenuModeChange(@NonNull MenuBuilder menu) {
            }
        });
        popupHelper = new MenuPopupHelper(context, menu, anchor);
    }

    public Menu getMenu() {
        return menu;
    }

    public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(context);
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.listener = listener;
    }

    public void show(int xOffset, int yOffset) {
        popupHelper.show(xOffset, yOffset);
    }

    public void dismiss() {
        popupHelper.dismiss();
    }
}
