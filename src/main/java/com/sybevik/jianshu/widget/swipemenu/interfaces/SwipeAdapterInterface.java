/*
 * Lets an adapter give the swipe layout resource id for each position.
 */
package com.sybevik.jianshu.widget.swipemenu.interfaces;

public interface SwipeAdapterInterface
{
    int getSwipeLayoutResourceId(int position);

    void notifyDatasetChanged();
}
