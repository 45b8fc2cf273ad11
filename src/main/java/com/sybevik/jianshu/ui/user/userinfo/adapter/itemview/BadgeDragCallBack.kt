/*
 * Limits reordering in BadgeDetailOrderAdapter to vertical drags of sortable badges. The limits
 * are checked both when a drag starts and at each target row. Long-press dragging is off, so a
 * drag begins only through an explicit ItemTouchHelper.startDrag call. Swiping is given no
 * direction.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter.itemview

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.ui.user.userinfo.adapter.BadgeDetailOrderAdapter

class BadgeDragCallBack(

) : ItemTouchHelper.Callback() {

    /**
     * Rows of view type 1001, unsortable badges and other adapters get 0, so they can't be
     * dragged. Other rows may move up or down and cannot be swiped.
     */
    override fun getMovementFlags(recycleView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val badgebannerAdapter = recycleView.adapter as? BadgeDetailOrderAdapter
        return badgebannerAdapter?.let {
            val data = it.getItem(viewHolder.layoutPosition) as BadgeModel
            if (data.viewType != 1001 && data.isSortable) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {
                0
            }
        } ?: 0
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    /**
     * Items are moved only onto a sortable row of type 1002, so a sortable badge can't be dropped
     * into a type 1001 row. The method returns true even when no move was made.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        fromViewHolder: RecyclerView.ViewHolder,
        toTargetViewHolder: RecyclerView.ViewHolder
    ): Boolean {
        val badgebannerAdapter = recyclerView.adapter as? BadgeDetailOrderAdapter
        badgebannerAdapter?.let {
            // The data is read by layout position, while itemMove takes adapter positions.
            val data = it.getItem(toTargetViewHolder.layoutPosition)
            if (data != null && data.viewType == 1002 && data.isSortable) {
                it.itemMove(fromViewHolder.adapterPosition, toTargetViewHolder.adapterPosition)
            }
        }
        return true
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

}
