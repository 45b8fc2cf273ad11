/*
 * Binds a feed item into a horizontal strip of group list cards with edge spacing from
 * FirstLastItemDecoration. The layout manager, decoration check and new adapter are applied only
 * when the item, its flowObject and its groupListCardList are all non-null; otherwise the
 * RecyclerView keeps whatever it had from an earlier bind of this recycled holder.
 */
package com.obrovan.jshulib.flow.holder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sybevik.jianshu.common.widget.FirstLastItemDecoration
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.adapter.FlowGroupListCardListAdapter
import com.obrovan.jshulib.flow.util.IRemovedItemListener

class FlowGroupListCardViewHolder(itemView: View, traceEvent: FeedTraceEvent?) :
    BaseFlowViewHolder(itemView, traceEvent) {

    private val rvGroupCard: RecyclerView = mViewBuilder
        .setId(R.id.rv_group_card)
        .build() as RecyclerView

    override fun bindData(dataBean: Flow?, position: Int, dislikeListener: IRemovedItemListener?) {
        super.bindData(dataBean, position, dislikeListener)
        dataBean?.apply {
            flowObject?.apply {
                groupListCardList?.apply {
                    rvGroupCard.layoutManager =
                        LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
                    // A recycled holder is bound many times, so without this check each bind would
                    // stack another decoration and grow the edge spacing.
                    if (rvGroupCard.itemDecorationCount == 0) {
                        rvGroupCard.addItemDecoration(
                            FirstLastItemDecoration(itemView.context.resources.getDimensionPixelSize(R.dimen.spacing_10dp))
                        )
                    }
                    val mAdapter = FlowGroupListCardListAdapter(traceEvent)
                    mAdapter.setItems(items)
                    rvGroupCard.adapter = mAdapter
                }
            }
        }
    }
}
