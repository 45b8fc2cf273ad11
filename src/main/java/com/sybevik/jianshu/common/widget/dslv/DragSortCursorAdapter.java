package com.sybevik.jianshu.common.widget.dslv;

import android.database.Cursor;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Convenience CursorAdapter for easily integrating with a
 * DragSortListView. Basically works like any normal
 * CursorAdapter, but has a few special methods to interact with
 * DragSortListView and the resulting removal and drop-insert events.
 */
public abstract class DragSortCursorAdapter extends CursorAdapter implements DragSortListView.DragSortListener
{

    /**
     * Maps list positions to cursor positions; an absent key means the position maps to itself,
     * hence get(p, p) everywhere.
     */
    private SparseIntArray positionMap = new SparseIntArray();
    /**
     * Cursor positions hidden by remove; each one is stored at most once.
     */
    private ArrayList<Integer> removedIds = new ArrayList<Integer>();

    protected DragSortCursorAdapter()
    {
        // Starts with no cursor; rows appear once swapCursor or changeCursor supplies one.
        super(null, null);
    }


    /**
     * Remove excess mappings from sparse array.
     * E.g. 1836 -> 1836, since 1836 does not map
     * to another ID, this is useless information
     * and can actually make our implementations
     * of drag and drop functions slower.
     */
    private void removeIdentityMappings()
    {
        // Keys are collected first and deleted afterwards, because deleting inside the index loop
        // would shift the remaining entries.
        List<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0, size = positionMap.size(); i < size; i++)
        {
            if (positionMap.keyAt(i) == positionMap.valueAt(i))
            {
                toRemove.add(positionMap.keyAt(i));
            }
        }
        for (int i = 0, size = toRemove.size(); i < size; i++)
        {
            positionMap.delete(toRemove.get(i));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position)
    {
        return super.getItemId(positionMap.get(position, position));
    }

    /**
     * Returns the cursor's count minus the number of removed items.
     */
    @Override
    public int getCount()
    {
        // Removed rows stay in the cursor but are hidden from the count.
        return super.getCount() - removedIds.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position)
    {
        return super.getItem(positionMap.get(position, position));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return super.getDropDownView(positionMap.get(position, position),
                convertView, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return super.getView(positionMap.get(position, position), convertView,
                parent);
    }

    /**
     * {@inheritDoc}.
     * <p/>
     * Also removes adapter's mapping for this position and shifts all
     * mappings above it down by one. Removed ids are not reused.
     */
    @Override
    public void remove(int which)
    {
        int id = positionMap.get(which, which);
        if (!removedIds.contains(id))
            removedIds.add(id);
        // getCount already excludes the removed row. E.g. 5 rows, remove 1: count is 4, positions
        // 1..3 take the mappings of 2..4, and key 4 is deleted.
        int nextSlot = getCount();
        for (int i = which; i < nextSlot; i++)
        {
            positionMap.put(i, positionMap.get(i + 1, i + 1));
        }
        positionMap.delete(nextSlot);
        removeIdentityMappings();
        notifyDataSetChanged();
    }

    /**
     * Swaps the cursor and clears all position mappings.
     */
    @Override
    public Cursor swapCursor(Cursor cursor)
    {
        // The mappings refer to rows of the old cursor, so they are reset on every cursor change.
        Cursor c = super.swapCursor(cursor);
        clearMappings();
        return c;
    }

    private void clearMappings()
    {
        positionMap.clear();
        removedIds.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
        clearMappings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drop(int from, int to)
    {
        if (from != to)
        {
            // E.g. drop 1 to 3: positions 1 and 2 take the mappings of 2 and 3, and position 3
            // gets the original row of 1.
            int origFrom = positionMap.get(from, from);
            if (from > to)
            {
                for (int i = from; i > to; i--)
                {
                    positionMap.put(i, positionMap.get(i - 1, i - 1));
                }
            }
            else
            {
                for (int i = from; i < to; i++)
                {
                    positionMap.put(i, positionMap.get(i + 1, i + 1));
                }
            }
            positionMap.put(to, origFrom);
            removeIdentityMappings();
            notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void drag(int from, int to)
    {
        // unnecessary
    }

}
