/*
 * Shows a popup menu whose rows contain only each item's title text, with the row's icon hidden.
 * Instances come only from newInstance, which builds the menu and sets its click and prepare
 * listeners. The inherited PopupMenu supplies the items list that the adapter reads.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.popup.menu.PopupMenu;

public class OverflowTextMenu extends PopupMenu {

    private LayoutInflater mInflater;

    /**
     * Private, so callers go through newInstance and always get both listeners set.
     */
    private OverflowTextMenu(Context context, View anchor) {
        super(context, anchor);
        mInflater = LayoutInflater.from(context);
    }

    public static OverflowTextMenu newInstance(Context context,
                                               View anchor,
                                               OnMenuItemClickedListener itemClickedListener,
                                               PrepareMenuItemListener prepareMenuItemListener) {
        OverflowTextMenu overflowTextMenu = new OverflowTextMenu(context, anchor);
        overflowTextMenu.setOnMenuItemClickedListener(itemClickedListener);
        overflowTextMenu.setPrepareMenuItemListener(prepareMenuItemListener);
        return overflowTextMenu;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Returns a new adapter on each call, each backed by the same inherited items list.
        return new TextMenuAdapter();
    }

    private class TextMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since items have no ids of their own.
            return position;
        }

        @Override
        public MenuItem2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            // Recycled rows are reused as they are; only new ones are inflated.
            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.item_common_menu_simple, null);
            }

            MenuItem2 menuItem = getItem(position);

            ImageView indicateIconView = itemView.findViewById(R.id.img_menu_indicate_icon);
            // Hidden on every row, recycled rows included, so no icon shows.
            indicateIconView.setVisibility(View.GONE);

            TextView menuNameView = itemView.findViewById(R.id.text_menu_name);
            // titleRes is passed to setText(int), so it must be a string resource id.
            menuNameView.setText(menuItem.titleRes);

            return itemView;
        }
    }
}
