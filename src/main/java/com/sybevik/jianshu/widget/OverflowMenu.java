/*
 * Gives BasePopupMenu an adapter that renders each entry of the inherited items list as a row with
 * an optional icon and a title.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.base.menu.BasePopupMenu;
import com.obrovan.haruki.R;

public class OverflowMenu extends BasePopupMenu {
    private LayoutInflater mInflater;
    private Context mContext;

    public OverflowMenu(Context context, View anchor) {
        super(context, anchor);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new TextMenuAdapter();
    }


    /**
     * Positions map directly onto the inherited items list, and a row's position doubles as its
     * id.
     */
    private class TextMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public BasePopupMenu.MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both branches below set the icon's visibility; otherwise a
            // reused row could keep an earlier item's icon.
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.item_common_menu_simple, null);
            }

            BasePopupMenu.MenuItem item = this.getItem(position);
            ImageView image = (ImageView)convertView.findViewById(R.id.img_menu_indicate_icon);
            // An iconId of 0 or below means no icon, so the image view is hidden instead of left
            // empty.
            if (item.iconId <= 0) {
                image.setVisibility(View.GONE);
            }else {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(item.iconId);
            }
            TextView tvMenuName = (TextView)convertView.findViewById(R.id.text_menu_name);
            tvMenuName.setText(item.titleId);

            return convertView;
        }
    }


}
