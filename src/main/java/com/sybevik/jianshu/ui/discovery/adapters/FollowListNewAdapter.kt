/*
 * A recycler adapter whose rows are inflated from item_moments_follow_list_sub, each bound to one
 * PushingEntity.
 */
package com.sybevik.jianshu.ui.discovery.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.PushingListEntity
import com.sybevik.jianshu.ui.discovery.adapters.view_holders.FollowedListItemLayout
import com.obrovan.haruki.R

class FollowListNewAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<PushingListEntity.PushingEntity>() {

    private val mInflater: LayoutInflater by lazy { LayoutInflater.from(mContext) }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // The base binding runs first. Data is then bound only when the row root is a
        // FollowedListItemLayout; otherwise the row stays unbound and no error is raised.
        super.onBindItemViewHolder(holder, position)
        (holder?.itemView as? FollowedListItemLayout)?.bindData(getItem(position))
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        // attachToRoot is false because the RecyclerView adds each row view itself.
        return BaseRecyclerViewAdapter.ThemeViewHolder(mInflater.inflate(R.layout.item_moments_follow_list_sub, parent, false))
    }
}
