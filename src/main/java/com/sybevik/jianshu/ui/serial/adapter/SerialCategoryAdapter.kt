/*
 * Edits the user's chosen serial categories, which are the items and sit under a fixed header
 * layout. Recommendations not yet chosen are a mutable list kept as the footer. Adding a
 * recommendation moves it from the footer into items, up to ten, and removing a chosen one moves
 * it back; each move is followed by a full refresh. Dragging swaps chosen categories within items.
 * updateFooter must set the footer list first, since while it is null, adds and removals change
 * items only.
 */
package com.sybevik.jianshu.ui.serial.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.ItemTouchAdapter
import com.sybevik.jianshu.common.view.dragrecyclerviewhelper.OnStartDragListener
import com.sybevik.jianshu.core.http.models.CategoryModel
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialCategoryViewHolder
import com.sybevik.jianshu.ui.serial.adapter.holder.SerialRecommendCategoryViewHolder

import java.util.Collections

import jianshu.foundation.AppState

class SerialCategoryAdapter : BaseRecyclerViewAdapter<CategoryModel>(), ItemTouchAdapter {
    var onStartDragListener: OnStartDragListener? = null

    override fun onCreateHeaderViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return BaseRecyclerViewAdapter.ThemeViewHolder(LayoutInflater.from(parent?.context).inflate(com.obrovan.haruki.R.layout.item_serial_category_header, parent, false))
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return SerialCategoryViewHolder.newInstance(parent)
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return SerialRecommendCategoryViewHolder.newInstance(parent)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // Drag handles show only with six or more chosen categories; with five there are none.
        val isShowDrag = getPureItemCount() > 5
        val category = getItem(position)
        (holder as SerialCategoryViewHolder).bindData(category, isShowDrag, onStartDragListener, object : SerialCategoryViewHolder.OnRemoveCategoryListener {
            override fun onRemoveCategory() {
                // This captured position stays current because every add or removal calls
                // notifyDataSetChanged, which rebinds every holder.
                removeCategory(category, position)
            }
        })
    }

    override fun onBindFooterViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindFooterViewHolder(holder, position)
        getFooter()?.let {
            (holder as SerialRecommendCategoryViewHolder).bindData(it as MutableList<CategoryModel>, object : SerialRecommendCategoryViewHolder.OnAddCategoryListener {
                override fun onAddCategory(category: CategoryModel) {
                    // Example: with nine chosen, the tap adds a tenth; with ten, the toast is
                    // shown and nothing moves.
                    if (getPureItemCount() >= 10) {
                        SafeToast.showShort(AppState.getContext(), AppState.getContext().getString(R.string.ten_column_already))
                    } else {
                        addCategory(category)
                    }
                }
            })
        }
    }

    fun updateFooter(categories: List<CategoryModel>?) {
        categories?.let {
            // A fresh list receives the categories, so later moves change this list rather than
            // the caller's; a null argument leaves the footer as it was.
            setFooter(ArrayList<CategoryModel>())
            (getFooter() as MutableList<CategoryModel>).addAll(it)
            notifyDataSetChanged()
        }
    }

    private fun addCategory(category: CategoryModel) {
        items.add(category)
        getFooter()?.let {
            (it as MutableList<CategoryModel>).remove(category)
        }
        notifyDataSetChanged()
    }

    private fun removeCategory(category: CategoryModel, position: Int) {
        getFooter()?.let {
            (it as MutableList<CategoryModel>).add(category)
        }
        // Subtracting the header count turns the bound position into an index into items.
        items.removeAt(position - getHeadersCount())
        notifyDataSetChanged()
    }

    override fun onItemDismiss(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Positions are shifted by the header count to index items, then the move is reported with
        // the unshifted positions.
        Collections.swap(items, fromPosition - getHeadersCount(), toPosition - getHeadersCount())
        notifyItemMoved(fromPosition, toPosition)
        return true
    }
}
