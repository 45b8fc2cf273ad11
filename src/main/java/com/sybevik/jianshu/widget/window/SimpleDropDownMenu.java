/*
 * Dropdown menu whose rows each show an optional icon and a text label taken from a
 * DropdownMenuItem, with clicks reported as the selected item.
 */
package com.sybevik.jianshu.widget.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrovan.haruki.R;

import java.util.List;

public class SimpleDropDownMenu extends BaseDropDownMenu {
    private SimpleMenuAdapter mAdapter;

    public SimpleDropDownMenu(Context context, View anchorView) {
        super(context, anchorView);
    }

    @Override
    public SimpleMenuAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new SimpleMenuAdapter();
        }
        return mAdapter;
    }

    public void addItems(List<DropdownMenuItem> items) {
        // Items are appended without notifying the adapter's observers.
        getAdapter().addItems(items);
    }

    public void setOnMenuItemSelectedListener(final OnMenuItemSelectedListener listener) {
        // A wrapper is installed even for a null listener; clicks are then ignored, and otherwise
        // the row's item is looked up by position.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onMenuItemSelected(view, getAdapter().getItem(position));
                }
            }
        });
    }

    private class SimpleMenuAdapter extends DropdownMenuBaseAdapter<DropdownMenuItem> {
        private LayoutInflater mLayoutInflater;

        public SimpleMenuAdapter() {
            super();
            // The outer menu's context is already set, because the base constructor stores it
            // before it first calls getAdapter.
            mLayoutInflater = LayoutInflater.from(SimpleDropDownMenu.this.getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DropdownMenuItem item = getItem(position);
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_common_menu_simple, parent, false);
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.img_menu_indicate_icon);
            // An icon id of zero or less marks a row without an icon.
            if (item.icon <= 0) {
                image.setVisibility(View.GONE);
            } else {
                // 复用的convertView可能已被隐藏
                image.setVisibility(View.VISIBLE);
                image.setImageResource(item.icon);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text_menu_name);
            // item.text is a string resource id resolved through the menu's context.
            textView.setText(getContext().getString(item.text));
            return convertView;
        }
    }

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(View view, DropdownMenuItem item);
    }
}
