/*
 * Builds a themed dropdown menu on a ListPopupWindow anchored to a view, filled by whatever
 * adapter a subclass returns from getAdapter. The constructor stores the context, sets default
 * pixel sizes and then builds the popup, so getAdapter runs once during construction, before any
 * subclass constructor body. Each setter updates its field and the popup together; the offset,
 * width and height setters take dp while the getters return the stored pixels.
 * DropdownMenuBaseAdapter keeps the row items in a list, and DropdownMenuItem carries the resource
 * ids for one row.
 */
package com.sybevik.jianshu.widget.window;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.sybevik.jianshu.common.util.DimenUtil;
import com.sybevik.jianshu.widget.window.support.ListPopupWindow;
import com.obrovan.haruki.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于ListPopupWindow实现的下拉菜单
 */
public abstract class BaseDropDownMenu {
    private ListPopupWindow mListPopupWindow;
    private Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private int mDropdownGravity = Gravity.END;
    private int mVerticalOffset = 0;
    private int mHorizontalOffset = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Defaults are a 4dp vertical offset, a -4dp horizontal offset, a 180dp width and WRAP_CONTENT
     * height, all in pixels; at density 2 the width becomes 360px.
     */
    public BaseDropDownMenu(Context context, View anchorView) {
        mContext = context;
        Resources resources = context.getResources();
        mVerticalOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
        mHorizontalOffset = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, -4, resources.getDisplayMetrics());
        // 默认180dp
        mWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 180, resources.getDisplayMetrics());
        mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // mContext must already be set here, because subclass adapters created inside getAdapter
        // can read it through getContext.
        initListPopupWindow(context, anchorView);
    }

    private void initListPopupWindow(Context context, View anchorView) {
        TypedValue myTypeValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        Resources res = context.getResources();
        mListPopupWindow = new ListPopupWindow(context);
        mListPopupWindow.setAnchorView(anchorView);
        // One TypedValue is reused, so each resourceId is read right after its resolveAttribute
        // call, before the next call overwrites it.
        theme.resolveAttribute(R.attr.press_selector, myTypeValue, true);
        mListPopupWindow.setListSelector(res.getDrawable(myTypeValue.resourceId));
        theme.resolveAttribute(R.attr.card_corner_frame, myTypeValue, true);
        mListPopupWindow.setBackgroundDrawable(res.getDrawable(myTypeValue.resourceId));

        mListPopupWindow.setDropDownGravity(mDropdownGravity);
        mListPopupWindow.setVerticalOffset(mVerticalOffset);
        mListPopupWindow.setHorizontalOffset(mHorizontalOffset);
        mListPopupWindow.setWidth(mWidth);
        mListPopupWindow.setHeight(mHeight);
        mListPopupWindow.setModal(true);

        // getAdapter is abstract and is called inside this constructor, so a subclass must be able
        // to build its adapter before its own constructor body and field setup have run.
        mListPopupWindow.setAdapter(getAdapter());
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 显示下拉菜单
     */
    public void show() {
        // Showing happens only when the popup is not already visible, so repeated calls do nothing
        // while it is open.
        if (!mListPopupWindow.isShowing()) {
            mListPopupWindow.show();
        }
    }

    public boolean isShowing() {
        return mListPopupWindow.isShowing();
    }

    public void dismiss() {
        mListPopupWindow.dismiss();
    }

    public int getDropdownGravity() {
        return mDropdownGravity;
    }

    public void setDropdownGravity(int dropdownGravity) {
        mDropdownGravity = dropdownGravity;
        mListPopupWindow.setDropDownGravity(mDropdownGravity);
    }

    public int getVerticalOffset() {
        return mVerticalOffset;
    }

    public void setVerticalOffset(int verticalOffset) {
        // The argument is in dp but the stored value is pixels, so at density 2
        // setVerticalOffset(4) makes getVerticalOffset return 8; negative values are converted
        // too.
        mVerticalOffset = DimenUtil.dp2px(mContext, verticalOffset);
        mListPopupWindow.setVerticalOffset(mVerticalOffset);
    }

    public int getHorizontalOffset() {
        return mHorizontalOffset;
    }

    public void setHorizontalOffset(int horizontalOffset) {
        // Same dp-in, pixels-stored rule as the vertical offset.
        mHorizontalOffset = DimenUtil.dp2px(mContext, horizontalOffset);
        mListPopupWindow.setHorizontalOffset(mHorizontalOffset);
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * @param width 宽度，以dp为单位
     */
    public void setWidth(int width) {
        mWidth = width;
        // Only positive widths are treated as dp; zero and negative layout constants such as
        // WRAP_CONTENT (-2) or MATCH_PARENT (-1) reach the popup unchanged.
        if (mWidth > 0) {
            mWidth = DimenUtil.dp2px(mContext, width);
        }
        mListPopupWindow.setWidth(mWidth);
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * @param height 高度，以dp为单位
     */
    public void setHeight(int height) {
        mHeight = height;
        // Same rule as setWidth: positive dp is converted, while zero and layout constants pass
        // through as they are.
        if (mHeight > 0) {
            mHeight = DimenUtil.dp2px(mContext, height);
        }
        mListPopupWindow.setHeight(mHeight);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        mListPopupWindow.setOnItemClickListener(mOnItemClickListener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mListPopupWindow.onKeyDown(keyCode, event);
    }

    public abstract BaseAdapter getAdapter();

    /**
     * Holds rows in an ArrayList for subclasses. getView returns null here, so a subclass has to
     * override it to draw rows. addItem and addItems do not notify observers; the AndNotify
     * variants do.
     */
    public static class DropdownMenuBaseAdapter<T> extends BaseAdapter {
        private List<T> mItems = new ArrayList<>();

        public void addItem(T t) {
            mItems.add(t);
        }

        public void addItems(List<T> items) {
            mItems.addAll(items);
        }

        public void addItemAndNotifyDataSetChanged(T t) {
            addItem(t);
            this.notifyDataSetChanged();
        }

        public void addItemsAndNotifyDataSetChanged(List<T> ts) {
            addItems(ts);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public T getItem(int position) {
            // Positions outside 0 to getCount()-1 throw from ArrayList.get.
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids equal positions, so the id passed to click listeners matches the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }
    }

    /**
     * text and icon hold resource ids; SimpleDropDownMenu passes text to getString and hides the
     * icon when icon is zero or negative.
     */
    public static class DropdownMenuItem {
        public int text;
        public int icon;
        public int menuId;
    }

}
