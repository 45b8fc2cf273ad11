/*
 * Keeps adapter items in ordered sections, each an ArrayList, and shows them to the RecyclerView
 * as one flat list. A flat index is the total size of all earlier sections plus the position
 * inside the section. Insert and clear methods change the section lists and then report the
 * matching flat range to the adapter's notify methods, while removeItem and setItem change the
 * lists only. Sections are created on demand: each public method that takes a section number first
 * pads the outer list with empty sections up to that number, so even reading a section can grow
 * it.
 */
package com.sybevik.jianshu.common.widget.recyclerview.adapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class GroupedAdapter extends AbsMultiTypeAdapter {

    /**
     * Outer list order is section order, so a flat index stays valid only until an earlier section
     * changes size.
     */
    private ArrayList<ArrayList<Object>> sections = new ArrayList<>();

    public GroupedAdapter() {

    }

    /**
     * Appends at the end of the given section, so the first new flat index is the summed size of
     * sections 0 through section.
     */
    public <T> void addAll2(int section, List<T> dataList) {
        ensureSections(sections, section + 1);
        insertAll(section, sections.get(section).size(), dataList);
    }

    @Override
    protected void removeItem(int index) {
        // Removes by flat index without any notify call; an index at or past the total count
        // leaves every section unchanged.
        removeFlatItem(sections, index);
    }

    public void addItem(int section, Object dataItem) {
        ensureSections(sections, section + 1);
        insertItem(section, sections.get(section).size(), dataItem);
    }

    /**
     * Asking about a section beyond the current count creates it and the ones before it, then
     * reports 0.
     */
    public int sizeOfSection(int section) {
        ensureSections(sections, section + 1);
        return sections.get(section).size();
    }

    public void clearSection(int section) {
        ensureSections(sections, section + 1);
        // The size is read before clearing because it is the count passed to
        // notifyItemRangeRemoved; an empty section returns early so no zero-length range is
        // reported.
        int sectionSize = sections.get(section).size();
        if (sectionSize == 0) return;
        // The flat start depends only on earlier sections, for example sizes [2, 4, 3] and section
        // 2 give 6.
        int flatFirst = offsetOf(sections, section, 0);
        clearSectionList(sections, section);
        notifyItemRangeRemoved(flatFirst, sectionSize);
    }

    @Override
    public int getItemCount() {
        return totalCount();
    }

    /**
     * Walks the sections keeping a running total: with sizes [2, 3], index 3 passes section 0
     * (total 2), stops in section 1 (total 5) and returns its element 3 - 2 = 1. Past the end it
     * throws with the full count.
     */
    private static <T> T getFlatItem(ArrayList<ArrayList<T>> sections, int index) {
        int currentMax = 0;
        for (ArrayList<T> ts : sections) {
            int lastMax = currentMax;
            currentMax += ts.size();
            if (index < currentMax) {
                return ts.get(index - lastMax);
            }
        }
        throw new IndexOutOfBoundsException("index = " + index + ", maxSize = " + currentMax);
    }

    private static <T> void removeFlatItem(ArrayList<ArrayList<T>> sections, int index) {
        int currentMax = 0;
        for (ArrayList<T> section : sections) {
            int lastMax = currentMax;
            currentMax += section.size();
            if (index < currentMax) {
                section.remove(index - lastMax);
                break;
            }
        }
    }

    /**
     * The incoming items are copied into a new list whose size is the count reported, starting at
     * the flat index of position in section. position must lie between 0 and the section's size or
     * ArrayList.addAll throws.
     */
    public <T> void insertAll(int section, int position, List<T> sectionList) {
        List<T> clone = new ArrayList<>();
        clone.addAll(sectionList);
        final int i = indexOfItem(clone);
        final int b=insertAllFlat(sections, section, position,clone);
        notifyItemRangeInserted(b, clone.size());

    }

    /**
     * Returns a new list with each element cast to T; the cast is unchecked, so a wrong T fails
     * only when the caller reads an element.
     */
    public <T> List<T> getSectionItems(int section) {
        ensureSections(sections, section + 1);
        ArrayList<Object> items = sections.get(section);
        List<T> data=new ArrayList<T>();
        for (Object item: items){
            data.add((T)item);
        }
        return data;
    }

    private static <T> void clearSectionList(ArrayList<ArrayList<T>> sections, int section) {
        sections.get(section).clear();
    }

    /**
     * Inserts one item at position within section and notifies the flat index that insertFlat
     * returns.
     */
    public void insertItem(int section, int position, Object dataItem) {
        final int duplicatedCount = indexOfItem(new Object[]{});
        final int i = insertFlat(sections, section, position, dataItem);
        notifyItemInserted(i);
    }

    @Override
    protected void setItem(int index, Object newData) {
        // Replaces the item at a flat index in place, without a notify call.
        setFlat(sections, index, newData);
    }

    @Override
    public int indexOfItem(Object dataItem) {
        return flatIndexOf(sections, dataItem);
    }

    @NonNull
    @Override
    public Object getItem(int index) {
        return getFlatItem(sections, index);
    }

    /**
     * Recomputed on every call by summing section sizes.
     */
    private int totalCount() {
        int counts = 0;
        for (ArrayList<Object> section : sections) {
            counts += section.size();
        }
        return counts;
    }

    /**
     * Appends empty lists until the outer list holds size sections; passing section + 1 makes
     * sections.get(section) valid.
     */
    private static <T> void ensureSections(ArrayList<ArrayList<T>> sections, int size) {
        while (sections.size() < size) {
            sections.add(sections.size(), new ArrayList<T>());
        }
    }

    private static <T> int insertAllFlat(ArrayList<ArrayList<Object>> sections, int section, int position, List<T> datas) {
        ensureSections(sections, section + 1);
        // The flat index taken before the add stays correct afterwards because only the target
        // section grows.
        int insertIndex = offsetOf(sections, section, position);
        ArrayList<Object> sectionList = sections.get(section);
        sectionList.addAll(position,datas);
        return insertIndex;
    }

    private static <T> int insertFlat(ArrayList<ArrayList<T>> sections, int section, int position, T data) {
        ensureSections(sections, section + 1);
        ArrayList<T> sectionList = sections.get(section);
        sectionList.add(position, data);
        int insertIndex = 0;
        for (int i = 0; i < section; i++) {
            // Gives the same result as offsetOf; taking it after the add is fine since earlier
            // sections are untouched.
            insertIndex += sections.get(i).size();
        }
        insertIndex += position;
        return insertIndex;
    }

    private static <T> void setFlat(ArrayList<ArrayList<T>> sections, int index, T newData) {
        int currentMax = 0;
        for (ArrayList<T> ts : sections) {
            int lastMax = currentMax;
            currentMax += ts.size();
            if (index < currentMax) {
                int sectionIndex = index - lastMax;
                // Remove then add at the same index keeps the neighbours in place; an out-of-range
                // index does nothing.
                ts.remove(sectionIndex);
                ts.add(sectionIndex, newData);
                return;
            }
        }
    }

    private static <T> int offsetOf(ArrayList<ArrayList<T>> sections, int section, int position) {
        int insertIndex = 0;
        for (int i = 0; i < section; i++) {
            insertIndex += sections.get(i).size();
        }
        insertIndex += position;
        return insertIndex;
    }

    /**
     * 返回数据在所有分组中的扁平位置，未找到时返回 -1
     */
    private static <T> int flatIndexOf(ArrayList<ArrayList<T>> sections, T data) {
        int sectionOffset = 0;
        for (ArrayList<T> ts : sections) {
            // Matching uses equals through ArrayList.indexOf, so the first equal item in section
            // order wins even if it appears again later.
            int index = ts.indexOf(data);
            if (index >= 0) {
                return sectionOffset + index;
            }
            sectionOffset += ts.size();
        }
        return -1;
    }
}
