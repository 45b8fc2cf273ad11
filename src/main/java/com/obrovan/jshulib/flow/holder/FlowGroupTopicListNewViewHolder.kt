/*
 * Shows a horizontal row of group topic banners, or hides the whole block when there is nothing to
 * show. The init block styles the views and attaches one adapter for the holder's lifetime, so
 * binding only swaps the adapter's items and toggles the root's visibility.
 */
package com.obrovan.jshulib.flow.holder

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.GroupCenterTopicBannerModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowGroupTopicListAdapter

class FlowGroupTopicListNewViewHolder(itemView: View, traceEvent: FeedTraceEvent?) :
    BaseFlowViewHolder(itemView, traceEvent) {

    var mAdapter: FlowGroupTopicListAdapter? = null

    init {
        itemView.apply {
            mViewBuilder.setId(R.id.v_divider).setBgMineBackground().build<View>()
            mViewBuilder.setId(R.id.rv_topic_list).setCommonBgBackground().build<View>()
            val rv = findViewById<RecyclerView>(R.id.rv_topic_list)
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            mAdapter = FlowGroupTopicListAdapter(context, traceEvent)
            rv.adapter = mAdapter
        }
    }

    fun bindData(list: List<GroupCenterTopicBannerModel>?) {
        list?.takeIf { it.isNotEmpty() }
            ?.let {
                itemView.findViewById<LinearLayout>(R.id.ll_view_root).visibility = View.VISIBLE
                mAdapter?.setItems(it, 2)
            }
            ?: itemView.apply {
                findViewById<LinearLayout>(R.id.ll_view_root).visibility = View.GONE
            }
    }
}
