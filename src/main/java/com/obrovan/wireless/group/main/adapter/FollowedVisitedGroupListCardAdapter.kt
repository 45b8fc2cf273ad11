/*
 * Shows a list of GroupRecommendModel cards with the shared FlowGroupCardItemLayout view, which is
 * inflated from item_flow_group_cardnew. On every bind the row's view type is set, and then the
 * model and the mFromType trace event are passed to bindData. mFromType is read at bind time, so
 * set it before the rows bind.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.group.R
import com.obrovan.jshulib.flow.itemview.FlowGroupCardItemLayout

class FollowedVisitedGroupListCardAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<GroupRecommendModel>() {
    var mContext: Context = mContext
    /**
     * Created on first use from the mContext value at that moment.
     */
    private val mLayoutInflater: LayoutInflater by lazy {
        LayoutInflater.from(this.mContext)
    }
    var mFromType: FeedTraceEvent? = null
    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        val flowGroupCardItemLayout = holder?.itemView as FlowGroupCardItemLayout
        // Set again on every bind, before bindData runs, so a recycled row always has this value
        // when it binds.
        flowGroupCardItemLayout.mCurrentViewType = 1002
        flowGroupCardItemLayout.bindData(getItem(position), mFromType)

    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return ThemeViewHolder(mLayoutInflater.inflate(R.layout.item_flow_group_cardnew, parent, false))
    }

}
