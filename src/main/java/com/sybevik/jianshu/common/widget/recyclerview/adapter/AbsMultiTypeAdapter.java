package com.sybevik.jianshu.common.widget.recyclerview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of several types. Each item class is registered with the row that shows it,
 * either by a factory or by the row class (which needs a constructor taking the parent
 * ViewGroup); the view type of an item is the index of its class's registration.
 */
public abstract class AbsMultiTypeAdapter extends RecyclerView.Adapter<AbsViewHolder<?>> {

    private final List<Class<?>> dataClasses = new ArrayList<>();
    private final List<ViewHolderFactory<?, ?>> factories = new ArrayList<>();

    public <M, N extends AbsViewHolder<M>> void registerFactory(Class<M> dataClass, ViewHolderFactory<M, N> factory) {
        int index = dataClasses.indexOf(dataClass);
        if (index >= 0) {
            factories.set(index, factory);
        } else {
            dataClasses.add(dataClass);
            factories.add(factory);
        }
    }

    public <M, N extends AbsViewHolder<M>> void registerHolder(Class<M> dataClass, final Class<N> holderClass) {
        registerFactory(dataClass, new ViewHolderFactory<M, N>() {
            @Override
            public N create(ViewGroup parent) {
                try {
                    return holderClass.getConstructor(ViewGroup.class).newInstance(parent);
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
                }
            }

            @NonNull
            @Override
            public Class<N> getHolderClass() {
                return holderClass;
            }
        });
    }

    protected abstract void removeItem(int index);

    protected abstract void setItem(int index, Object newData);

    public abstract int indexOfItem(Object dataItem);

    @NonNull
    public abstract Object getItem(int index);

    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = getItem(position).getClass();
        for (int i = 0; i < dataClasses.size(); i++) {
            if (dataClasses.get(i).isAssignableFrom(itemClass)) {
                return i;
            }
        }
        throw new IllegalStateException("No row registered for " + itemClass.getName());
    }

    @NonNull
    @Override
    public AbsViewHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return factories.get(viewType).create(parent);
    }

    @Override
    public void onBindViewHolder(AbsViewHolder<?> holder, int position) {
        holder.bind(this, getItem(position), position);
    }
}
