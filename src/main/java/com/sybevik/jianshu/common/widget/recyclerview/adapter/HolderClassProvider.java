/*
 * Supplies the view-holder class that an item should be displayed with.
 */
package com.sybevik.jianshu.common.widget.recyclerview.adapter;

public interface HolderClassProvider {

    Class<? extends AbsViewHolder<?>> getHolderClass();
}
