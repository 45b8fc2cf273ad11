/*
 * Adds horizontal gaps between RecyclerView items, with a separate end gap after the last item.
 */
package com.sybevik.jianshu.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.R;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;
    private int edgeSpacing = 0;
    private Context context;

    public HorizontalItemDecoration(Context context,int edgeSpacing) {
        this.context = context;
        this.edgeSpacing = edgeSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first item's left gap is a dimension resource when edgeSpacing is 0, otherwise the
        // item spacing.
        if (parent.getChildAdapterPosition(view) == 0) {
            if (edgeSpacing == 0) {
                outRect.left = context.getResources().getDimensionPixelSize(R.dimen.little_banner_padding_left);
            } else {
                outRect.left = spacing;
            }
        }
        // Example: spacing 8, edgeSpacing 16 and three items give right gaps of 8, 8 and 16; a
        // single item is both first and last, so it gets both rules.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.right = edgeSpacing;
        } else {
            outRect.right = spacing;
        }
    }

    /**
     * Set this before layout; spacing starts at 0.
     */
    public void setSpace(int spacing) {
        this.spacing = spacing;
    }
}
