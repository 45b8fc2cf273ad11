/*
 * Shows a channel's serials as one flat list of three item kinds: category titles, serials and
 * "see more" entries. Each item's type field sets its view type. Creation maps each type to its
 * holder and returns null for any other value. Binding casts the item's data to the model that
 * type carries, and skips binding when data is null. A serial learns that it ends its category by
 * looking at the next item, so items must run title, serials, then see-more.
 */
package com.sybevik.jianshu.ui.serial.adapter

import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.BookCategoryModel
import com.sybevik.jianshu.core.http.models.MultiTypeModel
import com.sybevik.jianshu.core.http.models.novel.SerialNewsModel
import com.sybevik.jianshu.ui.serial.adapter.holder.ChannelSerialViewHolder
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialCategoryTitleViewHolder
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialSeeMoreViewHolder

class ChannelSerialAdapter : BaseRecyclerViewAdapter<MultiTypeModel>() {
    companion object {
        const val TYPE_CATEGORY_TITLE = 0
        const val TYPE_SERIAL = 1
        const val TYPE_SEE_MORE = 2
    }

    override fun getViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (viewType) {
            TYPE_CATEGORY_TITLE -> SerialCategoryTitleViewHolder.newInstance(parent)
            TYPE_SERIAL -> ChannelSerialViewHolder.newInstance(parent)
            TYPE_SEE_MORE -> SerialSeeMoreViewHolder.newInstance(parent)
            else -> null
        }
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val item = getItem(position)

        // The holder's view type, not the item at this position, picks the branch and the casts
        // below.
        when (holder?.itemViewType) {
            TYPE_CATEGORY_TITLE -> {
                item.data?.let {
                    (holder as SerialCategoryTitleViewHolder).bindData(it as BookCategoryModel)
                }
            }
            TYPE_SERIAL -> {
                // the last serial of a category is followed by its "see more" item
                val isEnd = if (position < itemCount - 1) {
                    getItem(position + 1)
                } else {
                    null
                }?.let {
                    it.type == TYPE_SEE_MORE
                } ?: false
                item.data?.let {
                    (holder as ChannelSerialViewHolder).bindData(it as SerialNewsModel, isEnd)
                }
            }
            TYPE_SEE_MORE -> {
                item.data?.let {
                    (holder as SerialSeeMoreViewHolder).bindData(it as BookCategoryModel)
                }
            }
        }
    }

    /**
     * Scans items in order and returns the index of the first category title whose name equals
     * title, or -1 when none matches.
     */
    fun getTitlePosition(title: String): Int? {
        items.forEachIndexed { index, model ->
            if (model.type == TYPE_CATEGORY_TITLE && (model.data as BookCategoryModel).name == title) {
                return index
            }
        }
        return -1
    }
}
