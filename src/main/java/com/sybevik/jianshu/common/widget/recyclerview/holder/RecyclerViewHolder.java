/*
 * Wraps a RecyclerView item view and caches child lookups by id, so findViewById runs once per id
 * per holder when the view exists.
 */
package com.sybevik.jianshu.common.widget.recyclerview.holder;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked: T must match the real view class, or a ClassCastException occurs
     * where the caller stores the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(@IdRes int id) {
        View view = views.get(id);
        // A cached null counts as a miss, so an id absent from the layout is searched again on
        // each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setClickListener(@IdRes int id, View.OnClickListener listener) {
        View view = findView(id);
        view.setOnClickListener(listener);
    }
}
