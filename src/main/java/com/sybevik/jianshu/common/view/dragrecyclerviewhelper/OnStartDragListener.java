package com.sybevik.jianshu.common.view.dragrecyclerviewhelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row asks for a drag to start (e.g. when its handle is touched).
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
