package com.sybevik.jianshu.widget.recyclerview.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of {@link MultiTypeAdapterImpl}: inflates its layout, finds its views in
 * {@link #initView(View)} and shows one item in {@link #bindData(Object, int)}.
 */
public abstract class AbsViewHolder<T> extends RecyclerView.ViewHolder implements ISwitchTheme {

    private T data;
    private MultiTypeAdapterImpl adapter;

    public AbsViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
        initView(itemView);
    }

    protected void initView(View itemView) {
    }

    protected abstract void bindData(T data, int position);

    final void bind(MultiTypeAdapterImpl adapter, T data, int position) {
        this.adapter = adapter;
        this.data = data;
        bindData(data, position);
    }

    @Override
    public void switchTheme(@NonNull TypedValue typedValue, Resources.Theme theme) {
    }

    /** The item bound last. */
    public T getData() {
        return data;
    }

    public MultiTypeAdapterImpl getAdapter() {
        return adapter;
    }

    public View getItemView() {
        return itemView;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** The activity the row is shown in, or null. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    protected void updateTextView(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    protected void updateViewVisible(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** Takes this row's item out of the adapter. */
    protected void removeMySelf() {
        int position = getAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.removeItem(position);
        }
    }
}
