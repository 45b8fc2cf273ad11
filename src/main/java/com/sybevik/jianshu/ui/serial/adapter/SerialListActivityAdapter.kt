/*
 * Lists serials through the holder the channel list uses. Every item gets false for the flag that
 * ChannelSerialAdapter sets on the last serial before a see-more item. Items that getItem returns
 * as null are left unbound.
 */
package com.sybevik.jianshu.ui.serial.adapter

import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.novel.SerialRespModel
import com.sybevik.jianshu.ui.serial.adapter.holder.ChannelSerialViewHolder

class SerialListActivityAdapter : AutoFlipOverRecyclerViewAdapter<SerialRespModel>() {
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return ChannelSerialViewHolder.newInstance(parent)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val item = getItem(position)
        item?.let {
            (holder as ChannelSerialViewHolder).bindData(it, false)
        }
    }
}
