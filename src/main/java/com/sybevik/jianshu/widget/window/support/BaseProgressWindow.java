/*
 * Full-width popup that shows a vertical stack of status rows in a LinearLayout container and
 * dismisses itself once the last row is removed. Subclasses build rows with createItemView, which
 * inflates a row, sets its background and text and attaches a shared click handler. They then
 * insert the rows with the add methods. Clicking a row looks up its current index and lets the
 * optional OnClickListener decide whether the row stays. The update and setMessage methods change
 * rows by index.
 */
package com.sybevik.jianshu.widget.window.support;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sybevik.jianshu.jseditor.R;

/**
 * 往listmenu里面无限添加item
 */
abstract class BaseProgressWindow extends PopupWindow {
    private LinearLayout mLinearLayoutContainer;

    @SuppressLint("InflateParams")
    public BaseProgressWindow(Context context) {
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // window takes the MATCH_PARENT width and WRAP_CONTENT height given here instead.
        super(LayoutInflater.from(context).inflate(R.layout.item_upload_layout, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches do not dismiss the window, so it stays up until its rows are removed or
        // dismiss is called.
        setOutsideTouchable(false);
        mLinearLayoutContainer = (LinearLayout) getContentView().findViewById(R.id.linear_layout_container);
        setAnimationStyle(R.style.pop_window_top_in_top_out);
    }

    protected ImageView findCloseImageView(@NonNull View itemView) {
        return (ImageView) itemView.findViewById(R.id.item_close);
    }

    /**
     * The view argument is unused here but lets subclasses drop references to the row before it
     * leaves the container. Removing the last child dismisses the window, so an emptied popup
     * closes.
     */
    protected void removeItem(@NonNull View view, int position) {
        mLinearLayoutContainer.removeViewAt(position);
        if (mLinearLayoutContainer.getChildCount() == 0) {
            dismiss();
        }
    }

    /**
     * Returning true keeps the clicked row; returning false removes it, and with no listener set
     * every clicked row is removed.
     */
    public interface OnClickListener {
        /**
         * item被点击,返回false时移除该item
         *
         * @param position
         */
        boolean onClick(int position);
    }

    private OnClickListener mClickCallback;

    public void setClickCallback(OnClickListener clickCallback) {
        mClickCallback = clickCallback;
    }

    protected View createItemView(int backgroundColor, String text) {
        // Inflated against the container with attachToRoot false, so the container's layout params
        // are generated without adding the row; callers place it with an add method.
        View itemView = LayoutInflater.from(getContentView().getContext())
                .inflate(R.layout.item_upload_item, mLinearLayoutContainer, false);
        setItemBackgroundColor(itemView, backgroundColor);
        setItemText(itemView, text);
        itemView.setOnClickListener(mOnClickListener);
        return itemView;
    }

    protected void setItemBackgroundColor(@Nullable View itemView, int color) {
        if (itemView != null) {
            itemView.findViewById(R.id.item_container).setBackgroundColor(color);
        }
    }

    protected void setItemText(@Nullable View itemView, String text) {
        if (itemView != null) {
            TextView textView = (TextView) itemView.findViewById(R.id.item_text_view);
            textView.setText(text);
        }
    }

    /**
     * Resolved against the content view's theme, so themed color resources give the current
     * theme's values.
     */
    protected int getColor(@ColorRes int colorRes) {
        return ResourcesCompat.getColor(getContentView().getResources(), colorRes,
                getContentView().getContext().getTheme());
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index is read at click time, so it reflects earlier removals: after row 0 is
            // removed, the row that was at 1 reports 0.
            int position = BaseProgressWindow.this.mLinearLayoutContainer.indexOfChild(v);
            if (BaseProgressWindow.this.mClickCallback != null) {
                boolean removed = BaseProgressWindow.this.mClickCallback.onClick(position);
                if (!removed) {
                    BaseProgressWindow.this.removeItem(v, position);
                }
            } else {
                BaseProgressWindow.this.removeItem(v, position);
            }
        }
    };

    public int getChildCount() {
        return mLinearLayoutContainer.getChildCount();
    }

    public void updateItem(int position, String message) {
        // getChildAt returns null for an index out of range, and the setters skip null, so
        // updating a missing row does nothing.
        View contentView = mLinearLayoutContainer.getChildAt(position);
        setItemText(contentView, message);
    }

    public void updateItem(int position, int backgroundColor) {
        View contentView = mLinearLayoutContainer.getChildAt(position);
        setItemBackgroundColor(contentView, backgroundColor);
    }

    public void updateItem(int position, String message, int backgroundColor) {
        View contentView = mLinearLayoutContainer.getChildAt(position);
        setItemText(contentView, message);
        setItemBackgroundColor(contentView, backgroundColor);
    }

    protected void addItemToLast(View itemView) {
        // Inserting at index getChildCount appends the row at the bottom of the stack.
        mLinearLayoutContainer.addView(itemView, mLinearLayoutContainer.getChildCount());
    }

    protected void addItemToFirst(View itemView) {
        mLinearLayoutContainer.addView(itemView, 0);
    }

    protected void addItem(int position, View view) {
        mLinearLayoutContainer.addView(view, position);
    }

    public void addItem(int position, String text, int backgroundColor) {
        mLinearLayoutContainer.addView(createItemView(backgroundColor, text), position);
    }

    public void setMessage(int position, @StringRes int resId) {
        setMessage(position, getContentView().getContext().getString(resId));
    }

    public void setMessage(int position, String message) {
        View content = mLinearLayoutContainer.getChildAt(position);
        setItemText(content, message);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }
}
