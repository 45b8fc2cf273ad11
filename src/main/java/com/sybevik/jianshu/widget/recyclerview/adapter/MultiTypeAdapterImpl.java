package com.sybevik.jianshu.widget.recyclerview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of several types. Each item class is registered with the row that shows it; the
 * n-th registered type is item type n, and the items are shown grouped by type, type 0 first.
 */
public class MultiTypeAdapterImpl extends RecyclerView.Adapter<AbsViewHolder<?>> {

    private final List<ViewHolderCreator<?>> creators = new ArrayList<>();
    private final List<List<Object>> sections = new ArrayList<>();

    public void register(Class<?> dataClass, ViewHolderCreator<?> creator) {
        creators.add(creator);
        sections.add(new ArrayList<>());
    }

    /** The row class needs a constructor taking the parent ViewGroup. */
    public <H extends AbsViewHolder<?>> void register(Class<?> dataClass, final Class<H> holderClass) {
        register(dataClass, new ViewHolderCreator<H>() {
            @NonNull
            @Override
            public Class<H> getViewHolderClass() {
                return holderClass;
            }

            @Override
            public H create(ViewGroup parent) {
                try {
                    return holderClass.getConstructor(ViewGroup.class).newInstance(parent);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + holderClass.getName(), e);
                }
            }
        });
    }

    // by type

    public void addItemByType(int type, Object item) {
        List<Object> section = sections.get(type);
        section.add(item);
        notifyItemInserted(offsetOf(type) + section.size() - 1);
    }

    public void addAllItemByType(int type, List<?> items) {
        List<Object> section = sections.get(type);
        int start = offsetOf(type) + section.size();
        section.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public void removeAllItemByType(int type) {
        List<Object> section = sections.get(type);
        int count = section.size();
        if (count == 0) {
            return;
        }
        int start = offsetOf(type);
        section.clear();
        notifyItemRangeRemoved(start, count);
    }

    /** Redraws the type's item at the given index among the items of that type. */
    public void updateItemByType(int type, int index) {
        if (index < sections.get(type).size()) {
            notifyItemChanged(offsetOf(type) + index);
        }
    }

    public int getItemTypeCount(int type) {
        return sections.get(type).size();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getAllData(int type) {
        return new ArrayList<>((List<T>) sections.get(type));
    }

    // by position in the whole list

    public Object getData(int position) {
        int type = typeAt(position);
        return sections.get(type).get(position - offsetOf(type));
    }

    /** Inserts after the item before position, among items of that item's type. */
    public void addItem(int position, Object item) {
        int type = position == 0 ? 0 : typeAt(position - 1);
        sections.get(type).add(position - offsetOf(type), item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        int type = typeAt(position);
        sections.get(type).remove(position - offsetOf(type));
        notifyItemRemoved(position);
    }

    private int offsetOf(int type) {
        int offset = 0;
        for (int i = 0; i < type; i++) {
            offset += sections.get(i).size();
        }
        return offset;
    }

    private int typeAt(int position) {
        int end = 0;
        for (int i = 0; i < sections.size(); i++) {
            end += sections.get(i).size();
            if (position < end) {
                return i;
            }
        }
        throw new IndexOutOfBoundsException("position " + position + ", size " + end);
    }

    // RecyclerView.Adapter

    @Override
    public int getItemCount() {
        return offsetOf(sections.size());
    }

    @Override
    public int getItemViewType(int position) {
        return typeAt(position);
    }

    @NonNull
    @Override
    public AbsViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return creators.get(viewType).create(parent);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull AbsViewHolder<?> holder, int position) {
        ((AbsViewHolder) holder).bind(this, getData(position), position);
    }
}
