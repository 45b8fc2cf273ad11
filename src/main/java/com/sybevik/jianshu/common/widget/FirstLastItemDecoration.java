package com.sybevik.jianshu.common.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing at the start of the first item and at the end of the last one (horizontal lists).
 */
public class FirstLastItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public FirstLastItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (position == 0) {
            outRect.left = spacing;
        }
        if (adapter != null && position == adapter.getItemCount() - 1) {
            outRect.right = spacing;
        }
    }
}
