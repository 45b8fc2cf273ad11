/*
 * Adds fixed-layout inflation to the drag-sort cursor adapter: newView and newDropDownView each
 * inflate their stored layout without attaching it, and binding the cursor data is left to
 * subclasses.
 */
package com.sybevik.jianshu.common.widget.dslv;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Same thing as the ResourceCursorAdapter, but has drop-insert
 * capability
 */
public abstract class ResourceDragSortCursorAdapter extends DragSortCursorAdapter
{

    private int itemLayoutRes;
    private LayoutInflater inflater;
    private int dropDownLayoutRes;

    /**
     * {@inheritDoc}
     */
    @Override
    public View newDropDownView(Context context, Cursor cursor,
                                ViewGroup parent)
    {
        // The parent is passed only for layout params; attachToRoot is false because the list adds
        // the row itself.
        return inflater.inflate(dropDownLayoutRes, parent, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        return inflater.inflate(itemLayoutRes, parent, false);
    }

}
