/*
 * Builds a dropdown filter of six entries anchored to a view, each tagged with a numeric type, and
 * forwards every click to all registered listeners in the order they were added. Callers construct
 * it, add listeners and then call showMenu. selectMenuItem passes an id straight to the menu to
 * mark an entry as last clicked.
 */
package com.sybevik.jianshu.ui.subscribe.main;

import android.content.Context;
import android.view.View;

import com.sybevik.jianshu.widget.BlackDropDownMenu;
import com.obrovan.haruki.R;

import java.util.ArrayList;


public class SubscribeFilterMenu {
    private BlackDropDownMenu menu;
    /**
     * A capacity of two is only a sizing hint: any number of listeners can be added, and a
     * listener added twice is notified twice.
     */
    private ArrayList<FilterMenuListener> listeners = new ArrayList<>(2);

    public SubscribeFilterMenu(Context context, View anchorView) {
        menu = new BlackDropDownMenu(context, anchorView);

        BlackDropDownMenu.DropDownMenuItem menuItem = new BlackDropDownMenu.DropDownMenuItem(R.string.all_follow, "");
        // The type number is the only thing set besides the text resource. Entries are added in
        // display order, so types do not follow position (the second entry carries 4, the third
        // carries 2).
        menuItem.type = 1;
        menu.addMenu(menuItem);

        menuItem = new BlackDropDownMenu.DropDownMenuItem(R.string.just_load_user, "");
        menuItem.type = 4;
        menu.addMenu(menuItem);

        menuItem = new BlackDropDownMenu.DropDownMenuItem(R.string.just_load_collection, "");
        menuItem.type = 2;
        menu.addMenu(menuItem);

        menuItem = new BlackDropDownMenu.DropDownMenuItem(R.string.just_load_notebook, "");
        menuItem.type = 3;
        menu.addMenu(menuItem);

        menuItem = new BlackDropDownMenu.DropDownMenuItem(R.string.just_load_novel, "");
        menuItem.type = 6;
        menu.addMenu(menuItem);

        menuItem = new BlackDropDownMenu.DropDownMenuItem(R.string.just_load_push, "");
        menuItem.type = 5;
        menu.addMenu(menuItem);

        menu.setOnDropDownMenuClickedListener(new BlackDropDownMenu.OnDropDownMenuClickListener() {
            @Override
            public void onDropDownMenuClick(BlackDropDownMenu.DropDownMenuItem menuItem) {
                // The list is read at click time, so listeners added after construction still
                // receive later clicks.
                for (FilterMenuListener listener : listeners) {
                    listener.onMenuItemSelected(menuItem);
                }
            }
        });
    }

    public void showMenu() {
        if (menu != null) {
            // Skipping show when the menu is already visible keeps repeated calls from opening it
            // again.
            if (!menu.isShowing()) {
                menu.show();
            }
        }
    }

    public void addListener(FilterMenuListener listener) {
        listeners.add(listener);
    }

    public void selectMenuItem(int menuItemId) {
        if (menu != null) {
            menu.setLastClickedMenuId(menuItemId);
        }
    }

    public BlackDropDownMenu getMenu() {
        // Throws instead of returning null, so callers never receive a null menu.
        if (menu != null)
            return menu;
        else
            throw new NullPointerException("OverflowMenu is null");
    }

    public interface FilterMenuListener {
        void onMenuItemSelected(BlackDropDownMenu.DropDownMenuItem item);
    }
}
