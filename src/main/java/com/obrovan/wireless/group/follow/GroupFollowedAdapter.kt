/*
 * Paged adapter for the groups the user follows: each row inflates item_group_joined into a
 * GroupFollowedViewHolder, and binding hands the model at that position to renderView.
 */
package com.obrovan.wireless.group.follow

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.obrovan.group.R

/**
 * 我关注的小岛列表
 */
class GroupFollowedAdapter(context: Context) : AutoFlipOverRecyclerViewAdapter<GroupFollowedModel>() {
    private val mInflater = LayoutInflater.from(context)

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        val view = mInflater.inflate(R.layout.item_group_joined, parent, false)
        // Every view holder gets its own trace event with this list's label rather than one shared
        // instance.
        val feedTraceEvent = FeedTraceEvent("关注小岛")

        return GroupFollowedViewHolder(view, feedTraceEvent)
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        (holder as GroupFollowedViewHolder).renderView(getItem(position))
    }
}
