package com.sybevik.jianshu.common.view.dragrecyclerviewhelper;

/**
 * A row told when it is picked up for a drag or swipe and when it is put down.
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
