/*
 * Provides a context-menu dialog whose rows use a layout with a divider, reusing the menu
 * behaviour of the ContextMenu2 base class. The base class obtains its adapter through getAdapter,
 * which creates one adapter on first call and returns that same instance afterwards. Each row
 * inflates the divider layout, shows the item's title and sends taps on the title text to
 * onItemClicked.
 */
package com.sybevik.jianshu.widget.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;

public class ContextMenuWithDividerDialog extends ContextMenu2 {

    public ContextMenuWithDividerDialog(Context context, MenuItemListener listener) {
        super(context, listener);
        setLeftRightMargin(30);
    }

    @Override protected MenuAdapter getAdapter() {
        // Created lazily and cached, so repeated getAdapter calls return one shared instance.
        if (mAdapter == null) mAdapter = new MyAdapter();
        return mAdapter;
    }

    private MyAdapter mAdapter;

    private class MyAdapter extends MenuAdapter {

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                                          .inflate(R.layout.dialog_context_menu_item_with_divider,
                                              parent,
                                              false);
            return new MenuViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            final MenuItem2 item = getItem(position);
            TextView txt = (TextView) holder.itemView.findViewById(R.id.text);
            txt.setText(item.title);
            // The listener is set on the text view only, so only taps on the text report a click;
            // the captured final item ties each listener to the item bound at that position.
            txt.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onItemClicked(item);
                }
            });
        }

    }

}
