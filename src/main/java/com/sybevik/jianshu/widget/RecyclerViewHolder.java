package com.sybevik.jianshu.widget;

import android.view.View;

/**
 * The app's recycler view holder ({@link com.sybevik.jianshu.common.widget.recyclerview.holder.RecyclerViewHolder})
 * under the name that older adapters import.
 */
public class RecyclerViewHolder extends com.sybevik.jianshu.common.widget.recyclerview.holder.RecyclerViewHolder {

    public RecyclerViewHolder(View itemView) {
        super(itemView);
    }
}
