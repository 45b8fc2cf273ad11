/*
 * Shows recommended groups as cards: every row inflates item_recommend_group_card_item and hands
 * its GroupRecommendModel to the row's root view, FollowedRecommendGroupCardItemLayout. The trace
 * event in mFromType is passed along on each bind, so set it before the list binds; rows already
 * bound keep the old value until they are rebound.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.view.FollowedRecommendGroupCardItemLayout

class FollowedRecommendGroupCardAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<GroupRecommendModel>() {
    var mContext: Context = mContext
    /**
     * Resolved on first use, so it uses whatever mContext holds when the first row is created;
     * changing mContext later does not change it.
     */
    private val mLayoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(this.mContext)
    }
    var mFromType: FeedTraceEvent? = null

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        // The cast requires the inflated layout's root to be a
        // FollowedRecommendGroupCardItemLayout; any other root throws ClassCastException here.
        val fllowedRecommendGroupCardItemLayout = holder?.itemView as FollowedRecommendGroupCardItemLayout
        fllowedRecommendGroupCardItemLayout.bindData(getItem(position), mFromType)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder(mLayoutInflater.inflate(R.layout.item_recommend_group_card_item, parent, false))
    }

}
