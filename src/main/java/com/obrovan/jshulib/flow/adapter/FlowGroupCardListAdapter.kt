/*
 * Lists recommended groups. Each row inflates item_flow_group_cardnew, and its root view binds the
 * group model together with the adapter's traceEvent. Because traceEvent is a public var, a new
 * value reaches rows only when they are bound again. The holder adds nothing to the base holder.
 */
package com.obrovan.jshulib.flow.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.itemview.FlowGroupCardItemLayout

class FlowGroupCardListAdapter(traceEvent: FeedTraceEvent?) : BaseRecyclerViewAdapter<GroupRecommendModel>() {
    var traceEvent: FeedTraceEvent? = traceEvent

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // A row whose root is not a FlowGroupCardItemLayout is skipped by the safe cast and left
        // unbound.
        if (holder is GroupCardViewHolderNew) {
            (holder.itemView as? FlowGroupCardItemLayout)?.bindData(this@FlowGroupCardListAdapter.getItem(position),traceEvent)


        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.item_flow_group_cardnew, parent, false)

        return GroupCardViewHolderNew(v)
    }

    class GroupCardViewHolderNew constructor(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    }

}
