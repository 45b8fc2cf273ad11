/*
 * Wraps a list adapter so an optional header row sits at adapter position 0 and an optional footer
 * row at the last position, with data rows in between. getItemCount, getItemViewType and
 * onBindViewHolder all check isHeaderPosition and isFooterPosition first and map only the other
 * positions to item indexes, so all three must see the same header and footer state. View types -2
 * and -3 are reserved for header and footer rows, and onCreateViewHolder dispatches on them to the
 * abstract create hooks.
 */
package com.sybevik.jianshu.common.widget.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.widget.recyclerview.holder.ThemeViewHolder;

import java.util.Collections;
import java.util.List;

import jianshu.foundation.util.LogUtil;

public abstract class HeaderRecyclerViewAdapter<H, T, F> extends RecyclerView.Adapter<ThemeViewHolder> {

    /**
     * getItemCount adds one row each for a present header and footer, e.g. 3 items with both gives
     * 5 rows.
     */
    private List<T> items = Collections.EMPTY_LIST;
    private H header;
    private F footer;
    /**
     * hasFooter needs this flag and a non-null footer; enableFooter is the only shown place that
     * sets it.
     */
    private boolean footerEnabled = true;

    /**
     * Position 0 comes back unchanged; otherwise one is subtracted when a header takes slot 0,
     * e.g. position 3 with a header becomes item 2.
     */
    private int toItemIndex(int position) {
        if (position < 1) {
            return position;
        }
        //有 header 时，数据下标需要减去 header 占用的位置
        position = hasHeader() ? position - 1 : position;
        return position;
    }

    /**
     * Indexes below 1 come back unchanged; otherwise one is added for a header and one more for a
     * footer, e.g. item 3 with both becomes 5.
     */
    public int toAdapterPosition(int itemIdx) {
        if (itemIdx < 1) {
            return itemIdx;
        }
        itemIdx = hasHeader() ? itemIdx + 1 : itemIdx;
        itemIdx = hasFooter() ? itemIdx + 1 : itemIdx;
        return itemIdx;
    }

    protected abstract void bindHeaderViewHolder(ThemeViewHolder viewHolder, int position);

    protected abstract void bindItemViewHolder(ThemeViewHolder holder, int position);

    protected abstract void bindFooterViewHolder(ThemeViewHolder holder, int position);

    /**
     * Subclasses return their item view types here; -2 and -3 must be avoided because
     * onCreateViewHolder would send them to the header or footer hooks.
     */
    public int getViewType(int position) { //默认只有 Item 类型
        return -1;
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == -2;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == -3;
    }

    protected abstract ThemeViewHolder onCreateHeaderViewHolder(ViewGroup superParent, int headerViewType);

    protected abstract ThemeViewHolder onCreateFooterViewHolder(ViewGroup superParent, int viewType);

    protected abstract ThemeViewHolder onCreateItemViewHolder(ViewGroup superParent, int viewType);

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        // Header and footer are handled before mapping, so bindItemViewHolder gets only item
        // indexes.
        if (isHeaderPosition(position)) {
            bindHeaderViewHolder(holder, position);
            return;
        }
        if (isFooterPosition(position)) {
            bindFooterViewHolder(holder, position);
            return;
        }
        int subItem = toItemIndex(position);
        bindItemViewHolder(holder, subItem);
    }

    public F getFooter() {
        return footer;
    }

    public H getHeader() {
        return header;
    }

    @Override
    public int getItemCount() {
        int itemCount = items.size();
        itemCount = hasHeader() ? itemCount + 1 : itemCount;
        itemCount = hasFooter() ? itemCount + 1 : itemCount;
        return itemCount;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType = -1;
        if (isHeaderPosition(position)) {
            viewType = -2;
        } else if (isFooterPosition(position)) {
            viewType = -3;
        } else {
            int subItem = toItemIndex(position);
            viewType = getViewType(subItem);
        }
        return viewType;
    }

    protected boolean hasFooter() {
        return (getFooter() != null) && footerEnabled;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    public boolean isFooterPosition(int position) {
        // The footer is the last adapter row, e.g. with 5 rows it sits at position 4.
        int count = getItemCount();
        return hasFooter() && position == (count - 1);
    }

    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public void notifyThemeChanged(ThemeManager.THEME theme) {
        LogUtil.logWarnFor(this, " notifyThemeChanged ");
        // A full refresh rebinds every row so the holders pick up the new theme.
        notifyDataSetChanged();
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup superParent, int viewType) {

        final ThemeViewHolder viewHolder;
        if (isHeaderType(viewType)) {
            viewHolder = onCreateHeaderViewHolder(superParent, viewType);
        } else if (isFooterType(viewType)) {
            viewHolder = onCreateFooterViewHolder(superParent, viewType);
        } else {
            viewHolder = onCreateItemViewHolder(superParent, viewType);
        }
        return viewHolder;
    }

    public void enableFooter() {
        this.footerEnabled = true;
        // A full refresh is needed because the footer row may now add one to the count.
        notifyDataSetChanged();
    }
}
