/*
 * Lets an item report which view holder class should display it.
 */
package com.sybevik.jianshu.widget.recyclerview.adapter;

public interface ViewType {
    Class<? extends AbsViewHolder<?>> getViewType();
}
