/*
 * Adds a fixed gap above each grid item and a gap to the left of every item except the first in
 * each row, for items that fill numColumn columns left to right.
 */
package com.obrovan.jshulib.imagepicker;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import jianshu.foundation.util.LogUtil;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int topSpace;
    private int columnSpace;
    private int numColumn;


    public GridItemDecoration(int topSpace, int columnSpace, int numColumn) {
        this.topSpace = topSpace;
        this.columnSpace = columnSpace;
        this.numColumn = numColumn;
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("TestIt", "topSpace " + topSpace + " columnSpace " + columnSpace + " numColumn " + numColumn);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = topSpace;
        // With numColumn 3, positions 0, 3 and 6 get no left gap and the rest get columnSpace. A
        // numColumn of 0 makes the modulo throw.
        if (parent.getChildAdapterPosition(view) % numColumn == 0) {
            outRect.left = 0;
        } else {
            outRect.left = columnSpace;
        }
    }
}
