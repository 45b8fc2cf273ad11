/*
 * Shows application types as selectable text tags. Each TextView's selected state mirrors the
 * item's isSelected flag. A click only passes the position to mItemSelectedListener and does not
 * change selection itself, so the caller must update isSelected and rebind for the highlight to
 * move.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.GroupApplicationTypeModel
import com.obrovan.group.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class GroupTypeSelectionTagAdapter(var mActivity: Context?) :
        AutoFlipOverRecyclerViewAdapter<GroupApplicationTypeModel.GroupApplicationTypeItemModel>() {

    private val mInflater by lazy {
        LayoutInflater.from(mActivity)
    }

    /**
     * The default does nothing, so clicks only have an effect once a caller assigns a listener.
     */
    var mItemSelectedListener: ((index: Int) -> Unit) = {

    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        var view = holder?.itemView as TextView
        // The item is used without a null check, so every position must hold an item.
        var data = getItem(position)
        val name = data.name
        view.text = name ?: ""
        view.isSelected = data.isSelected
        view.setOnClickListener {
            // The position is captured at bind time. If items move without a rebind, the reported
            // index can be out of date.
            mItemSelectedListener.invoke(position)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // Every viewType gets the same plain ThemeViewHolder, and the root of
        // item_group_application_type must be a TextView for binding to work.
        return BaseRecyclerViewAdapter.ThemeViewHolder(mInflater.inflate(R.layout.item_group_application_type, parent, false))
    }

}
