/*
 * Drives a reorderable badge list that mixes title rows and content rows, taking each row's kind
 * from the model's viewType. Content rows are bound with BadgeDetailOrderlItemLayout. Pressing a
 * row's sort button hands that row's holder to mOnDragTagTouchListener. itemMove keeps the data in
 * step with a moved row by shifting models one slot at a time and then reporting the move.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.BadgeDetailOrderlItemLayout
import java.util.Collections

class BadgeDetailOrderAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<BadgeModel>() {

    companion object {
        const val CONST_VIEW_TYPE_TITLE = 1001
        const val CONST_VIEW_TYPE_CONTENT = 1002
    }

    var mContext: Context = mContext
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)
    var mOnDragTagTouchListener: (BaseRecyclerViewAdapter.ThemeViewHolder) -> Unit = {}

    /**
     * Row kinds come from the data, not from position, so title rows can sit anywhere in the list.
     */
    override fun getViewType(position: Int): Int {
        return getItem(position).viewType
    }

    /**
     * Moves one item by adjacent swaps, so the other items keep their order. From 1 to 4 it swaps
     * (1,2), (2,3) and (3,4): the moved item ends at 4 and the items that were at 2 to 4 shift up
     * by one. From 4 to 1 it runs the same swaps downward. Equal positions swap nothing but still
     * report a move.
     */
    fun itemMove(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(getAllItems(), i, i + 1)
            }
        } else if (fromPosition > toPosition) {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(getAllItems(), i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        // Title rows get no data or listener; only content rows are filled.
        if (getViewType(position) == CONST_VIEW_TYPE_CONTENT) {
            val itemView = holder.itemView as? BadgeDetailOrderlItemLayout

            itemView?.setData(getItem(position), position)
            itemView?.mSortBtnListener = {
                mOnDragTagTouchListener(holder)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        when (viewType) {
            CONST_VIEW_TYPE_TITLE -> {
                val itemView = mInflater.inflate(R.layout.item_badge_detail_order_title, parent, false)
                return BadgeDetailOrderTitleViewHolder(itemView)
            }
            CONST_VIEW_TYPE_CONTENT -> {
                val itemView = mInflater.inflate(R.layout.item_badge_detail_order, parent, false)
                return BadgeDetailOrderItemViewHolder(itemView)
            }
        }
        // Any viewType other than the two constants is left to the base class.
        return super.onCreateItemViewHolder(parent, viewType)
    }

    class BadgeDetailOrderTitleViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
    class BadgeDetailOrderItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
}
