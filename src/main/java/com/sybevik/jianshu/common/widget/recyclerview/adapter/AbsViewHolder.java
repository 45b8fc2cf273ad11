package com.sybevik.jianshu.common.widget.recyclerview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.util.ActivityUtils;

/**
 * A row of {@link AbsMultiTypeAdapter}: inflates its layout, finds its views in
 * {@link #initView(View)} and shows one item in {@link #bindData(Object, int)}.
 */
public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder implements ThemeSwitchable {

    private AbsMultiTypeAdapter adapter;

    public AbsViewHolder(ViewGroup parent, @LayoutRes int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        initView(itemView);
    }

    protected void initView(View view) {
    }

    protected abstract void bindData(T data, int position);

    @SuppressWarnings("unchecked")
    final void bind(AbsMultiTypeAdapter adapter, Object data, int position) {
        this.adapter = adapter;
        bindData((T) data, position);
    }

    @Override
    public void switchTheme(@NonNull TypedValue themeValue, Resources.Theme theme) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** The activity the row is shown in, or null. */
    public Activity getActivity() {
        return ActivityUtils.findActivity(getContext());
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    /** Takes this row's item out of the adapter. */
    protected void removeMySelf() {
        int position = getAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.removeItem(position);
            adapter.notifyItemRemoved(position);
        }
    }
}
