/*
 * Popup menu built on PopupMenuBase, which supplies the list popup window and the item list. This
 * class adds an adapter that shows each item's title in a row and fixes the popup width at 180dp.
 */
package com.obrovan.wireless.group.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.obrovan.group.R;

public class GroupMenuPopup extends PopupMenuBase {
    private Context context;
    private LayoutInflater inflater;

    public GroupMenuPopup(Context context, View anchorView) {
        super(context, anchorView);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new GroupMenuAdapter();
    }

    @Override
    public void setListPopupWindowWidth() {
        // The width is converted from dp to pixels, so the popup's physical size is the same on
        // every screen density.
        mListPopupWindow.setWidth(DeviceUiUtils.dpToPx(180f));
    }

    private class GroupMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Count and items are read from the inherited list on each call, so the adapter
            // follows that list's current contents.
            return items.size();
        }

        @Override
        public MenuItem2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, because the title is the only field set and it
            // is overwritten for each position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_post_flow_menu, null);
            }
            MenuItem2 item = getItem(position);
            TextView tvName = convertView.findViewById(R.id.text_menu_name);
            tvName.setText(item.titleId);
            return convertView;
        }
    }

}
