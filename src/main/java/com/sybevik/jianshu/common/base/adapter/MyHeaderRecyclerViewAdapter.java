/*
 * Keeps a list of items between an optional header row at position 0 and an optional footer row in
 * the last position. It maps adapter positions to list indexes and reports each list change to
 * RecyclerView with range notifications offset by the header. A header or footer exists when its
 * object is non-null, and the footer can also be switched off. getItemViewType reserves -2 and -3
 * for the header and the footer and asks getViewType for the rest, and the create and bind calls
 * are routed to the abstract hooks by the same tests.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.base.theme.ThemeChangeListener;
import com.sybevik.jianshu.common.base.theme.ThemeManager.THEME;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <VH> Type of ViewHolder
 * @param <H>  Type of Header Info
 * @param <T>  Type of RecyclerView Items
 * @param <F>  Type of Footer Info
 * <p>
 * In Header and Footer Adapter, the items zone pure adapter position is starting from 0.
 */
public abstract class MyHeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> implements ThemeChangeListener {

    /**
     * Becomes true once setItems has run.
     */
    protected boolean itemsLoaded = false;
    protected boolean enabled = true;

    private H header;
    private F footer;
    public boolean pendingChange = false;

    public List<T> items = new ArrayList<>();
    /**
     * hasFooter also requires this flag, so disableFooter can hide the footer without clearing the
     * footer object.
     */
    private boolean footerEnabled = true;

    public MyHeaderRecyclerViewAdapter() {
    }

    private boolean hasItems() {
        return items.size() > 0;
    }

    public int getPureItemCount(){
        return items ==null?0: items.size();
    }

    public void addItems(List<T> items){
        checkNotNull(items);
        // New rows start after the old items and the header: with a header and 3 items, adding 2
        // notifies positions 4 and 5.
        int offset = this.items.size() + (this.hasHeader() ? 1 : 0);
        this.items.addAll(items);
        this.notifyItemRangeInserted(offset<0?0:offset,items.size());
    }

    public int toItemPosition(int position){
        // Positions below 1 come back unchanged, so 0 maps to 0 even when a header holds it. With
        // a header, position 3 maps to index 2.
        if (position < 1) return position;

        return hasHeader() ? position - 1 : position;
    }

    public List<T> getAllItems(){
        return this.items;
    }

    public F getFooter() {
        return footer;
    }

    public H getHeader() {
        return header;
    }

    /**
     * Get item by pos.
     *
     * @param position Adapter position, Starting with 0
     */
    public T getItem(int position) {
        // Shifts by one only when a header and items both exist. The position must name an item
        // row, since the list lookup is not range-checked.
        int adjustPos = hasHeader() && hasItems() ? (position - 1) : position;
        return this.items.get(adjustPos);
    }

    @Override
    public int getItemCount() {
        int count = this.items.size();

        if (hasHeader()) {
            count += 1;
        }

        if (hasFooter()) {
            count += 1;
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return isHeaderPosition(position) ? -2 : isFooterPosition(position) ? -3 : getViewType(position);
    }

    protected boolean hasFooter() {
        return this.getFooter() != null && footerEnabled;
    }

    protected boolean hasHeader() {
        return this.getHeader() != null;
    }


    public boolean isFooterPosition(int position) {
        return this.hasFooter() && position == this.getItemCount() - 1;
    }


    public boolean isHeaderPosition(int position) {
        return this.hasHeader() && position == 0;
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (this.isHeaderPosition(position)) {
            this.onBindHeaderViewHolder(holder, position);
        } else if (this.isFooterPosition(position)) {
            this.onBindFooterViewHolder(holder, position);
        } else {
            this.onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.isHeaderType(viewType) ? this.onCreateHeaderViewHolder(parent, viewType) : this.isFooterType(viewType) ? this.onCreateFooterViewHolder(parent, viewType) : this.onCreateItemViewHolder(parent, viewType);
    }

    public void removeItems(int positionStart, int items) {
        // end is clamped to the list size, and each pass removes at positionStart because the list
        // shifts down. With 5 items, removeItems(3, 4) removes 2 items and notifies 2 rows
        // starting at position 3 plus the header offset.
        int end=Math.min(this.items.size(), positionStart+items);

        for(int i = positionStart; i < end; ++i) {
            this.items.remove(positionStart);
        }
        this.notifyItemRangeRemoved((this.hasHeader() ? 1 : 0) + positionStart, Math.max(0, end - positionStart));
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    public void setItems(List<T> items) {
        checkNotNull(items);

        // The old rows are reported as removed and the new ones as inserted, both starting from
        // the same first item position.
        int positionStart = this.hasHeader() ? 1 : 0;
        int oldCount = this.items.size();
        if (oldCount > 0) {
            this.items.clear();
            this.notifyItemRangeRemoved(positionStart, oldCount);
        }
        this.itemsLoaded = true;
        this.items.addAll(items);
        this.notifyItemRangeInserted(positionStart, items.size());
    }

    public T getItemAt(int position) {
        // Takes a list index, not an adapter position, and returns null when the index is out of
        // range.
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    public void disableFooter() {
        this.footerEnabled = false;
        // The row count changes, so the whole list is refreshed.
        this.notifyDataSetChanged();
    }


    public void removeItem(T item) {
        try {
            // Removes the first equal element. If there is none, the list stays the same but the
            // refresh still runs.
            this.items.remove(item);
            notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void checkNotNull(List<T> items) {
        if (items == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }

    public int getViewType(int position) {
        // Every item row gets -1 unless a subclass overrides this. Overrides should avoid -2 and
        // -3, which the header and footer tests claim.
        return -1;
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == -2;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == -3;
    }

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindFooterViewHolder(VH holder, int position);

    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    protected abstract void onBindItemViewHolder(VH holder, int position);

    @Override
    public void notifyThemeChanged(THEME currentTheme) {

    }
}
