package com.sybevik.jianshu.common.base.adapter;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Preconditions;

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
public abstract class HeaderFooterRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {

    /**
     * Header and footer act as presence flags: non-null adds one position at the start or at the
     * end. Example: header, 3 items and footer give positions 0 (header), 1 to 3 (items) and 4
     * (footer).
     */
    private H header;
    private F footer;
    private ViewGroup mRecyclerView;

    protected List<T> items = new ArrayList<>();
    /**
     * These negative values are reserved. getViewType in a subclass must never return -2 or -3, or
     * an item would be routed to the header or footer hooks.
     */
    protected static final int TYPE_HEADER = -2;
    protected static final int TYPE_FOOTER = -3;
    protected static final int TYPE_ITEM = -1;

    public HeaderFooterRecyclerViewAdapter() {

    }

    /**
     * dispose All of Footer, Header and Item positions
     *
     * @return The item count
     */
    @Override
    public int getItemCount() {
        // Example: 5 items with both header and footer gives 7.
        int count = items.size();

        if (hasHeader()) {
            count += 1;
        }

        if (hasFooter()) {
            count += 1;
        }

        return count;
    }

    /**
     * Get which ViewType the item is.
     *
     * @param position The adapter position. Starting with 0.
     * @return The ItemType.
     */
    public int getViewType(int position) {
        // Receives the raw adapter position, which still includes the header offset.
        return TYPE_ITEM;
    }

    public int getHeadersCount() {
        return hasHeader() ? 1 : 0;
    }

    /**
     * Get which ViewType the item is. This method dispose three situation:
     * <p>
     * 1. position is Header.
     * <p>
     * 2. position is Footer.
     * <p>
     * 3. otherwise the type is resolved by {@link #getViewType(int)}.
     *
     * @param position The item position. Starting with 0.
     * @return The ItemType.
     */
    @Override
    public final int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // is Header.
            return TYPE_HEADER;

        } else if (isFooterPosition(position)) {
            // is FOOTER
            return TYPE_FOOTER;

        } else {
            return getViewType(position);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent is kept; later calls never replace it.
        if (mRecyclerView == null) {
            mRecyclerView = parent;
        }
        VH vh;

        if (isHeaderType(viewType)) {
            vh = onCreateHeaderViewHolder(parent, viewType);

        } else if (isFooterType(viewType)) {
            vh = onCreateFooterViewHolder(parent, viewType);

        } else {
            vh = onCreateItemViewHolder(parent, viewType);
        }

        return vh;
    }

    /**
     * bind ViewHolder based view type.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Every bind hook receives the raw adapter position. Item binders must subtract the header
        // themselves.
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);

        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);

        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    /**
     * @param parent   The RecyclerView to create the items view
     * @param viewType The viewType of new View
     * @return ViewHolder Item view holder.
     */
    protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

    /**
     * @param parent   The RecyclerView to create the items view
     * @param viewType The viewType of new View
     * @return ViewHolder Item view holder.
     */
    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Called by RecyclerView to display the Header at the specified position. This method
     * should update the contents of the the
     * {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getLayoutPosition()} which
     * will have the updated adapter position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     * @see #getItemViewType(int)
     * @see #onCreateViewHolder(ViewGroup, int)
     */
    protected abstract void onBindHeaderViewHolder(VH holder, int position);

    /**
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    protected abstract void onBindFooterViewHolder(VH holder, int position);

    /**
     * Called by RecyclerView to display the data at the specified position. This method
     * should update the contents of the the {@link RecyclerView.ViewHolder#itemView} to reflect
     * the item at the given position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getLayoutPosition()} which
     * will have the updated adapter position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     * @see #getItemViewType(int)
     * @see #onCreateViewHolder(ViewGroup, int)
     */
    protected abstract void onBindItemViewHolder(VH holder, int position);

    /**
     * If Has Header, Set TYPE_HEADER
     *
     * @return Whether has Header
     */
    protected boolean hasHeader() {
        // Header presence depends only on the header object, not on any view.
        return getHeader() != null;
    }

    /**
     * If Has Footer, Set TYPE_FOOTER
     *
     * @return Whether has Footer
     */
    protected boolean hasFooter() {
        return getFooter() != null;
    }

    /**
     * Whether position is Header.
     *
     * @param position The item position. Starting with 0.
     * @return Yes or No.
     */
    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    public boolean isEmpty() {
        // The footer is not counted, so an adapter holding only a footer reports itself as empty.
        return (getHeadersCount() + getPureItemCount()) == 0;
    }

    private boolean hasItems(){
        return items.size()>0;
    }

    /**
     * @return Header Object, Null means no Header.
     */
    public H getHeader() {
        return header;
    }

    /**
     * @return Footer Object, Null means no Footer.
     */
    public F getFooter() {
        return footer;
    }

    /**
     * Get item by adapter position.
     * If position is beyond the items, The method will return null.
     *
     * @param position Adapter position, Starting with 0
     */
    public T getItem(int position) {
        // Example: with a header and 2 items, position 1 maps to index 0 and position 3 maps to
        // index 2, which returns null. With no items, every non-negative position returns null.
        int itemPosition = position;

        // fix position
        if (hasHeader() && hasItems()) { // 1 get just items.
            itemPosition -= 1;
        }

        if (itemPosition >= items.size()) { // 2 is Footer or beyond items.
            return null;

        } else { // 3 is item.
            return items.get(itemPosition);
        }
    }

    public int getPureItemCount(){
       return items!=null?items.size():0;
    }


    public List<T> getAllItems(){
        return items;
    }

    /**
     * The index is a pure item index with no header offset. An out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public T getItemViaPurePosition(int purePosition){
        return items.get(purePosition);
    }

    /**
     * Whether position is Footer.
     *
     * @param position The item position. Starting with 0.
     * @return Yes or No.
     */
    public boolean isFooterPosition(int position) {
        // The footer is always the last adapter position, so it moves whenever the item count
        // changes.
        return hasFooter() && position == getItemCount() - 1;
    }

    /**
     * Set Header where you want.
     */
    public void setHeader(H header) {
        // Neither setter notifies the RecyclerView; the caller must do that.
        this.header = header;
    }

    /**
     * Set Footer where you want.
     */
    public void setFooter(F footer) {
        this.footer = footer;
    }

    /**
     * Sets the new sequence, delete old items.
     *
     * @param items The new list of items.
     */
    public void setItems(List<T> items) {
        // A null list throws NullPointerException. The old rows are reported as removed starting
        // just after the header.
        Preconditions.checkNotNull(items);

        int positionStart = hasHeader()? 1 : 0;
        int oldCount = this.items.size();

        if (oldCount > 0) {
            this.items.clear();
            notifyItemRangeRemoved(positionStart, oldCount);
        }

        // Only the elements are copied in, so later changes to the caller's list do not reach the
        // adapter.
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
    }


    public void addItem(T item) {
        // Null items are rejected with NullPointerException.
        Preconditions.checkNotNull(item);

        items.add(item);
        notifyItemRangeInserted(getHeadersCount() + items.size() - 1, 1);
    }

    public void addItems(List<T> items) {
        Preconditions.checkNotNull(items);

        this.items.addAll(items);
        notifyItemRangeInserted(getHeadersCount() + this.items.size() - items.size(), items.size());
    }

    public void addItem(T item, int position) {
        Preconditions.checkNotNull(item);
        // The position is a pure item index. An out-of-range index throws before any notification
        // is sent.
        items.add(position, item);
        notifyItemRangeInserted(getHeadersCount() + position, 1);
    }

    public void addItems(int position, List<T> items) {
        Preconditions.checkNotNull(items);
        this.items.addAll(position, items);
        notifyItemRangeInserted(getHeadersCount() + position, items.size());
    }

    @SuppressLint("NotifyDataSetChanged")
    public void removeItems(int start, int items) {
        // A start outside the list is silently ignored, and a count of zero or less does nothing.
        // A count running past the end makes subList throw.
        if (start < 0 || start >= this.items.size())return;
        if (items == 1) {
            this.items.remove(start);
            notifyDataSetChanged();
        } else if (items > 1) {
            this.items.subList(start, start + items).clear();
            notifyDataSetChanged();
        }
    }

    public void removeItemByPosition(int position) {
        try {
            // An out-of-range index is logged and swallowed. The notification is skipped because
            // remove throws first.
            items.remove(position);
            notifyItemRemoved(getHeadersCount() + position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    public void removeItem(int position) {
        removeItems(position, 1);
    }

    public void removeAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (items != null) {
            // Clears without notifying. The RecyclerView must be notified before its next layout,
            // or it will still see the old count.
            items.clear();
        }
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == TYPE_HEADER;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == TYPE_FOOTER;
    }
}
