package com.sybevik.jianshu.base.menu;

import android.view.View;

/**
 * Menu rows and tap listeners of the {@link BasePopupMenu} menus.
 */
public class MenuItemHelper {

    /** A row showing the string {@code titleId}; a tap reports {@code menuId}. */
    public static class MenuItem2 extends BasePopupMenu.MenuItem {
        public MenuItem2(int titleId, int menuId) {
            super(titleId, menuId);
        }
    }

    public interface OnMenuItemClickedListener {
        void onMenuItemClicked(int menuId, View view);
    }

    public interface MenuItemClickListener extends BasePopupMenu.OnItemClickListener {
    }
}
