/*
 * Shows a popup menu of text-only rows with a divider line under every row except the last. The
 * width is set to 180 dp. The inherited PopupMenuBase supplies the items list and the list popup
 * window.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.sybevik.jianshu.jsuser.R;

public class PostFlowMenu extends PopupMenuBase {

    private LayoutInflater mInflater;
    private Context mContext;

    public PostFlowMenu(Context context, View anchor) {
        super(context, anchor);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new PostMenuAdapter();
    }

    private class PostMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the inherited items list, so an empty list shows no rows.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public PopupMenuBase.MenuItem2 getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.item_post_flow_menu, null);
            }

            PopupMenuBase.MenuItem2 menuItem = getItem(position);

            TextView menuNameView = (TextView) itemView.findViewById(R.id.text_menu_name);
            // titleId is passed to setText(int), so it must be a string resource id.
            menuNameView.setText(menuItem.titleId);
            // Set on every call because rows are recycled. Example: with 3 items, rows 0 and 1
            // show a divider and row 2 does not.
            itemView.findViewById(R.id.item_line).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            return itemView;
        }
    }

    @Override
    public void setListPopupWindowWidth() {
        // 180 dp converted to pixels for the current screen density.
        mListPopupWindow.setWidth(DeviceUiUtils.dpToPx(180.f));
    }
}
