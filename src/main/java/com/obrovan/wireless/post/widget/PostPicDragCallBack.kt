/*
 * Lets picture items in a PostPicAdapter be reordered by dragging, with swiping turned off.
 * Reordering is delegated to the adapter's itemMove. When hasAddView is true, the last position
 * holds the add item: it cannot be dragged, and nothing is moved onto it. Any other adapter type
 * gets zero flags, so its items cannot be dragged at all.
 */
package com.obrovan.wireless.post.widget

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obrovan.wireless.post.adapter.PostPicAdapter

class PostPicDragCallBack : ItemTouchHelper.Callback() {

    /**
     * Returns 0 when the adapter is not a PostPicAdapter, which disables gestures for that holder.
     */
    override fun getMovementFlags(recycleView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

        return (recycleView.adapter as? PostPicAdapter)?.run {
            if (hasAddView()) {
                // The trailing add item cannot be dragged
                return if (viewHolder.layoutPosition == itemCount - 1) {
                    // Zero flags make ItemTouchHelper ignore drags that start on the add item.
                    0
                } else {
                    // Drag in all four directions suits a grid. The swipe flags are 0, so no swipe
                    // gesture is started.
                    makeMovementFlags(
                            ItemTouchHelper.UP or
                                    ItemTouchHelper.DOWN or
                                    ItemTouchHelper.LEFT or
                                    ItemTouchHelper.RIGHT,
                            0
                    )
                }

            } else {
                return makeMovementFlags(
                        ItemTouchHelper.UP or
                                ItemTouchHelper.DOWN or
                                ItemTouchHelper.LEFT or
                                ItemTouchHelper.RIGHT,
                        0
                )
            }
        }

                ?: 0

    }

    /**
     * Called as a dragged holder passes over another. It forwards both adapter positions to
     * itemMove unless the target is the trailing add item.
     */
    override fun onMove(recyclerView: RecyclerView, fromViewHolder: RecyclerView.ViewHolder, toTargetViewHolder: RecyclerView.ViewHolder): Boolean {

        (recyclerView.adapter as? PostPicAdapter)?.apply {
            if (hasAddView()) {
                // Nothing may be moved onto the trailing add item
                if (toTargetViewHolder.layoutPosition != itemCount - 1) {
                    itemMove(fromViewHolder.adapterPosition, toTargetViewHolder.adapterPosition)
                }
            } else {
                itemMove(fromViewHolder.adapterPosition, toTargetViewHolder.adapterPosition)
            }
        }
        return true
    }

    /**
     * Left empty because getMovementFlags gives no swipe directions.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }


}
