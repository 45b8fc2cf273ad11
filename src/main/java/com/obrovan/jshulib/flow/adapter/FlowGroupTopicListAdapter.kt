/*
 * Shows group topic banners as rows inflated from item_flow_group_topic_list_item_new. Each row's
 * root view, FlowGroupTopicListItemLayout, renders the model. The adapter only inflates rows and
 * passes each model along with the shared trace event.
 */
package com.obrovan.jshulib.flow.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.itemview.FlowGroupTopicListItemLayout

// 圈子 topic 列表 适配器
class FlowGroupTopicListAdapter(var mContext: Context, var mTraceEvent: FeedTraceEvent?)
    : AutoFlipOverRecyclerViewAdapter<GroupCenterTopicBannerModel>() {
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * If the holder is null or its root is not a FlowGroupTopicListItemLayout, the cast yields
     * null and nothing is bound.
     */
    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        (holder?.itemView as? FlowGroupTopicListItemLayout)?.bindData(getItem(position), mTraceEvent)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return BaseRecyclerViewAdapter.ThemeViewHolder(
                mInflater.inflate(R.layout.item_flow_group_topic_list_item_new, parent, false)
        )
    }

}
