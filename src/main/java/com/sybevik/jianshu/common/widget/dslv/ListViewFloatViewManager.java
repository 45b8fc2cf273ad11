package com.sybevik.jianshu.common.widget.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * Simple implementation of the FloatViewManager class.
 * Produces a floating View that is just an
 * ImageView showing a bitmap copy of the desired ListView item.
 * For more fancy floating Views, implement
 * DragSortListView.FloatViewManager yourself.
 */
public class ListViewFloatViewManager implements DragSortListView.FloatViewManager
{
    private ImageView floatView;
    private ListView listView;
    private Bitmap floatBitmap;
    /**
     * Drawn behind the bitmap, so it shows through transparent parts of the row.
     */
    private int backgroundColor = Color.BLACK;

    /**
     * Takes in the ListView that this will be used for.
     * @param lv your ListView
     */
    public ListViewFloatViewManager(ListView lv)
    {
        listView = lv;
    }

    /**
     * Returns an ImageView that is a bitmap imitation of the list item
     * that was clicked for dragging, or null if that item is not
     * currently shown.
     *
     * @param position the list item that was clicked for
     *        dragging. Note that this position does <b>not</b>
     *        take into account header Views in your ListView.
     * @return a floating View
     */
    @Override
    public View onCreateFloatView(int position)
    {
        // The item may not be visible, in which case there is no child view
        int outerIndex = listView.getHeaderViewsCount() + position
                - listView.getFirstVisiblePosition();
        // The child index counts headers and is relative to the first visible row. E.g. 2 headers,
        // position 5, first visible 4: child 3.
        View v = listView.getChildAt(outerIndex);
        if (v == null)
        {
            return null;
        }
        // Clears the pressed highlight so the snapshot does not capture it.
        v.setPressed(false);

        // Create a copy of the drawing cache so that it does not get recycled
        // by the framework when the list tries to clean up memory
        v.setDrawingCacheEnabled(true);
        floatBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);

        // One ImageView is reused across drags; only its bitmap, colour and size change.
        if (floatView == null)
            floatView = new ImageView(listView.getContext());
        floatView.setBackgroundColor(backgroundColor);
        floatView.setPadding(0, 0, 0, 0);
        floatView.setImageBitmap(floatBitmap);
        // Matches the size of the row as currently laid out.
        floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));

        return floatView;
    }

    public void setBackgroundColor(int color)
    {
        backgroundColor = color;
    }

    /**
     * Clears the floating ImageView and recycles its bitmap.
     * @param floatView the floating View created by onCreateFloatView
     */
    @Override
    public void onDestroyFloatView(View floatView) 
    {
        ((ImageView) floatView).setImageDrawable(null);
        // floatBitmap is assigned only in onCreateFloatView, so this expects a preceding
        // successful create. The image is detached before the bitmap is recycled, so the view
        // never draws a recycled bitmap.
        floatBitmap.recycle();
        floatBitmap = null;
    }
}
