/*
 * Adds fixed right and bottom gaps to every child row of a RecyclerView.
 */
package com.sybevik.jianshu.common.base.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    int right;
    int bottom;

    public PaddingItemDecoration(int right, int bottom) {
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Applies to every row, the header and the footer included. Left and top keep what the
        // base call set.
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
