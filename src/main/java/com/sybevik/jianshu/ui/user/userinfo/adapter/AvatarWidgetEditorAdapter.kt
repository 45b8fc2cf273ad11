/*
 * Backs a list of avatar widgets drawn by AvatarWidgetListItemLayout and keeps two flags on the
 * models. selected marks the submitted widget and is set from outside through updateSelectStatus.
 * localSelected marks the widget last tapped. A tap first moves localSelected to the tapped model
 * and then passes it to mWidgetAdapterClickListener, so the listener sees the list already
 * updated.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.AvatarWidgetModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.AvatarWidgetListItemLayout

class AvatarWidgetEditorAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<AvatarWidgetModel>() {

    /**
     * Empty by default, so taps only move localSelected until the owner sets a handler.
     */
    var mWidgetAdapterClickListener: ((AvatarWidgetModel) -> Unit) = {}
    var mContext: Context = mContext
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * A null model, or one not found by equality in the list, leaves every flag as it is.
     * Otherwise both flags are cleared on all items and only selected is set on the match, so a
     * pending local choice is dropped too.
     */
    fun updateSelectStatus(submitWidgetModel: AvatarWidgetModel?) {
        if (null != submitWidgetModel) {
            val data = getAllItems()
            val pos = data.indexOf(submitWidgetModel)
            if (pos != -1) {
                data.forEach {
                    it.localSelected = false
                    it.selected = false
                }
                data[pos].selected = true
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Unlike updateSelectStatus, this leaves selected alone, so the submitted widget and the
     * tapped one can differ on screen.
     */
    private fun updateCurrentObserveWidgetInfo(selectedWidgetModel: AvatarWidgetModel) {
        val data = getAllItems()
        val pos = data.indexOf(selectedWidgetModel)
        if (pos != -1) {
            data.forEach {
                it.localSelected = false
            }
            data[pos].localSelected = true
            notifyDataSetChanged()
        }
    }


    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        val itemView = holder.itemView as AvatarWidgetListItemLayout

        itemView.setData(getItem(position))
        itemView.mItemClickListener = {
            updateCurrentObserveWidgetInfo(it)
            mWidgetAdapterClickListener(it)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        val itemView = mInflater.inflate(R.layout.item_avatar_widget_list, parent, false)
        return AvatarWidgetListItemViewHolder(itemView)
    }

    class AvatarWidgetListItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
}
