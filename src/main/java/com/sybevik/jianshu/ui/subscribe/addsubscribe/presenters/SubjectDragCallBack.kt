/*
 * Controls drag-to-reorder for a list backed by SubjectManagementAdapter. getMovementFlags lets
 * only editable items be picked up, in any direction, and never allows swiping. onMove asks the
 * adapter to move an item only when the drop target is editable too, so fixed items keep their
 * places.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.presenters

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.ui.subscribe.addsubscribe.adapters.SubjectManagementAdapter

class SubjectDragCallBack : ItemTouchHelper.Callback() {
    override fun onMove(recyclerView: RecyclerView, fromViewHolder: RecyclerView.ViewHolder, toTargetViewHolder: RecyclerView.ViewHolder): Boolean {
        val adapter = recyclerView.adapter as? SubjectManagementAdapter
        // If the adapter is not a SubjectManagementAdapter, or the item or its editable flag is
        // null, the move is skipped.
        adapter?.getItem(toTargetViewHolder.layoutPosition)?.editable?.run {
            if (this) {
                adapter.itemMove(fromViewHolder.adapterPosition,toTargetViewHolder.adapterPosition)
            }
        }
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun getMovementFlags(recycleView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Returning 0 for a non-editable item means it can't be dragged at all.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) //拖动
                .takeIf { (recycleView.adapter as? SubjectManagementAdapter)?.getItem(viewHolder.layoutPosition)?.editable == true }
                ?: 0

    }
}
