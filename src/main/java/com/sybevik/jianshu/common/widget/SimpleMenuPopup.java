/*
 * Fills a PopupMenuBase with rows holding an optional icon and a title, one row for each entry in
 * the inherited items list, through a BaseAdapter.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.common.R;

public class SimpleMenuPopup extends PopupMenuBase{

    private Context context;
    private LayoutInflater inflater;

    public SimpleMenuPopup(Context context, View anchor) {
        super(context, anchor);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    protected BaseAdapter getAdapter() {
        // Returns a fresh adapter on each call; it reads items when rows are drawn, so it shows
        // the list's current contents.
        return new MenuAdapter();
    }

    private class MenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;
            // Recycled rows are reused as they are, so both icon branches below must reset
            // visibility.
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_common_menu_simple, null);
            } else {
                view = convertView;
            }

            MenuItem2 item = getItem(position);
            ImageView indicateIcon = (ImageView) view.findViewById(R.id.img_menu_indicate_icon);
            // An iconId of 0 or less hides the icon with GONE, which also removes the space it
            // takes.
            if (item.iconId <= 0) {
                indicateIcon.setVisibility(View.GONE);
            } else {
                indicateIcon.setVisibility(View.VISIBLE);
                indicateIcon.setImageResource(item.iconId);
            }

            TextView nameText = (TextView) view.findViewById(R.id.text_menu_name);
            nameText.setText(item.titleId);

            return view;
        }
    }
}
