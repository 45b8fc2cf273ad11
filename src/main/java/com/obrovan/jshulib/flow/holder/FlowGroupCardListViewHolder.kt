/*
 * Binds a feed item into a horizontal strip of group cards inside a pull-left-to-refresh layout.
 * Each bindData call installs a new horizontal layout manager and adapter filled from the item's
 * groups, then re-registers both listeners. Pulling left posts a bus route that opens all groups,
 * and horizontal scrolling asks a RecyclerView parent to stop intercepting touches.
 */
package com.obrovan.jshulib.flow.holder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.view.pull_left_refresh.OnScrollListener
import com.sybevik.jianshu.common.view.pull_left_refresh.PullLeftToRefreshLayout
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowGroupCardListAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener
import jianshu.foundation.bus.BusinessBus

class FlowGroupCardListViewHolder(
    itemView: View,
    var mParent: ViewGroup?,
    traceEvent: FeedTraceEvent?
) :
    BaseFlowViewHolder(itemView, traceEvent) {

    /**
     * The cast throws ClassCastException if the view with this id is not a RecyclerView.
     */
    private val rvGroupCard: RecyclerView = mViewBuilder
        .setId(R.id.rv_group_card)
        .build() as RecyclerView

    private val pullToRefreshLayout: PullLeftToRefreshLayout = mViewBuilder
        .setId(R.id.pull_left_refresh_layout)
        .build() as PullLeftToRefreshLayout

    override fun bindData(data: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(data, position, dislikeListener)
        rvGroupCard.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        val mAdapter = FlowGroupCardListAdapter(traceEvent)
        mAdapter.setItems(data?.flowObject?.groupCardListModel?.groups)
        rvGroupCard.adapter = mAdapter
        pullToRefreshLayout.apply {
            setOnRefreshListener(object : PullLeftToRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    BusinessBus.post(itemView.context, "group/startAllGroup/")
                }
            })
            setOnScrollListener(object : OnScrollListener {
                override fun onScrollChange(toLeft: Boolean) {
                    //阻止外层RecyclerView拦截触摸事件, 横滑事件由当前布局处理.
                    if (mParent is RecyclerView) mParent?.requestDisallowInterceptTouchEvent(true)
                }
            })
        }
    }
}
