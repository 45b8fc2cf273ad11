/*
 * Dark-styled drop-down popup built on PopupMenuBase that lists DropDownMenuItem entries,
 * highlights the last chosen one and reports new choices. The constructor styles the inherited
 * list popup window. MenuAdapter renders the base class's items list and, on a click, records that
 * item's id in mLastClickedMenuId, notifies the listener only when the choice changed, and
 * dismisses the popup. Until an id is recorded, getLastSelectedMenuItem and the adapter both treat
 * the first item as selected.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.widget.PopupMenuBase;
import com.sybevik.jianshu.common.widget.window.ListPopupWindow;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 此emnu不会管理菜单的历史记录，只提供被选过的最后一项，using getLastSelectedMenuItem();
 */

public class BlackDropDownMenu extends PopupMenuBase {
    /**
     * Popup width in pixels for 150dp; it is static and recomputed by each constructor.
     */
    private static int WIDTH_PX;

    /**
     * Counter shared by all menus; nextId keeps ids in 1..9999.
     */
    private static int ID_COUNT = 0;
    private static final int INVALID_MENU_ID = -1;
    /**
     * INVALID_MENU_ID means nothing has been clicked yet, in which case position 0 counts as
     * selected.
     */
    private int mLastClickedMenuId = INVALID_MENU_ID;

    public interface OnDropDownMenuClickListener {
        void onDropDownMenuClick(DropDownMenuItem item);
    }

    private OnDropDownMenuClickListener mDropDownMenuClickedListener;


    public static class DropDownMenuItem extends MenuItem2 {
        public final String url;
        public int type = -1;

        public DropDownMenuItem(int titleId, String url) {
            super(titleId, nextId());
            this.url = url;
        }

        /**
         * Looks only at the last character of url.
         */
        public boolean isTypeSelectAll() {
            return url.endsWith("?");
        }

    }

    /**
     * Pre-increments, so the first id is 1; reaching 10000 restarts at 1 (9999 → 10000 → 1), so
     * ids repeat after 9999 items and never equal INVALID_MENU_ID.
     */
    private static int nextId() {
        ++ID_COUNT;
        if (ID_COUNT == 10000) {
            ID_COUNT = 1;
        }
        return ID_COUNT;
    }

    /**
     * Plain MenuItem2 entries are refused with IllegalAccessError, so the casts to
     * DropDownMenuItem in the adapter and getLastSelectedMenuItem hold.
     */
    @Override
    @Deprecated
    public void addMenu(MenuItem2 item2) {
        throw new IllegalAccessError("请用addMenu(DropDownMenuItem item)");
    }

    public void addMenu(DropDownMenuItem item) {
        super.addMenu(item);
    }

    @Override
    public BaseAdapter getAdapter() {
        return new MenuAdapter();
    }

    private Context mContext;
    private View mAnchorView;
    private LayoutInflater mInflater;

    public BlackDropDownMenu(Context context, View anchorView) {
        super(context, anchorView);
        WIDTH_PX = DeviceUiUtils.dpToPx(150.0F);
        mContext = context;
        mAnchorView = anchorView;
        mInflater = LayoutInflater.from(mContext);
        modifyDropDownWindowSetting();
    }

    /**
     * 修改下拉窗口的宽度和位置
     */
    private void modifyDropDownWindowSetting() {
        // The background comes from the theme's bg_subscribe attribute; the TypedArray is recycled
        // once the drawable is read.
        int[] attrs = new int[]{R.attr.bg_subscribe};
        TypedArray ta = mContext.obtainStyledAttributes(attrs);
        mListPopupWindow.setBackgroundDrawable(ta.getDrawable(0));
        ta.recycle();
        mListPopupWindow.setDropDownGravity(Gravity.LEFT);
        mListPopupWindow.setVerticalOffset(0);
        mListPopupWindow.setWidth(WIDTH_PX);
        mListPopupWindow.setListSelector(mContext.getResources().getDrawable(R.drawable.selector_press_bg_dark));
    }

    /**
     * Falls back to the first item when nothing was clicked; returns null when the recorded id
     * matches no current item, e.g. after setLastClickedMenuId with an unknown id.
     */
    public DropDownMenuItem getLastSelectedMenuItem() {
        if (mLastClickedMenuId == INVALID_MENU_ID) {
            return (DropDownMenuItem) getAdapter().getItem(0);
        }

        for (MenuItem2 item : items) {
            if (item.menuId == mLastClickedMenuId) {
                return (DropDownMenuItem) item;
            }
        }
        return null;
    }

    public ListPopupWindow getListPopWindows() {
        if (mListPopupWindow != null) {
            return mListPopupWindow;
        }
        throw new NullPointerException("ListPopWindows is null");
    }

    /**
     * 改变点击之前选中的item
     */
    public void setLastClickedMenuId(int lastClickedMenuId) {
        mLastClickedMenuId = lastClickedMenuId;
    }

    public void setOnDropDownMenuClickedListener(OnDropDownMenuClickListener listener) {
        mDropDownMenuClickedListener = listener;
    }

    @Override
    public void show() {        //override show()
        //appear to  RIGHT and BOTTOM
        mListPopupWindow.setDropDownGravity(Gravity.START);
        mListPopupWindow.setHorizontalOffset(DeviceUiUtils.dpToPx(0.0F));
        mListPopupWindow.setAnchorView(mAnchorView);
        super.show();
    }

    private class MenuAdapter extends BaseAdapter implements View.OnClickListener {
        private final int dp_12 = DeviceUiUtils.dpToPx(10.0F);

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(com.obrovan.haruki.R.layout.item_black_drop_down_menu, null);
                TextView tvNew = convertView.findViewById(R.id.tv_name);
                // On first inflation the text view keeps its original colour list as a tag under
                // R.id.tv_name, so recycled rows can drop the theme highlight.
                tvNew.setTag(R.id.tv_name, tvNew.getTextColors());
            }

            MenuItem2 item = getItem(position);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            tvName.setText(item.titleId);

            // Same selection rule as getLastSelectedMenuItem: the recorded id, or position 0 while
            // none is recorded.
            if (mLastClickedMenuId == item.menuId || (mLastClickedMenuId == INVALID_MENU_ID && position == 0)) {
                tvName.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            } else {
                tvName.setTextColor((ColorStateList) tvName.getTag(R.id.tv_name));
            }


            // The position tag lets onClick find the item for this row.
            convertView.setTag(position);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Only a clicked row view whose own id is tv_name is handled; other clicks neither
            // select nor dismiss.
            if (v.getId() == R.id.tv_name) {
                MenuItem2 menuItem = getItem((Integer) v.getTag());
                int currentSelectId = mLastClickedMenuId;
                mLastClickedMenuId = menuItem.menuId;

                // Clicking the already selected item fires no callback, though the popup still
                // dismisses.
                if (mDropDownMenuClickedListener != null && currentSelectId != menuItem.menuId) {
                    mDropDownMenuClickedListener.onDropDownMenuClick((DropDownMenuItem) menuItem);
                }
                dismiss();
            }
            // Every row click is reported to the analytics helper, handled or not.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
