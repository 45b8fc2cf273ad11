/*
 * Extends the base info-flow adapter with two more view types and leaves every other type to the
 * base class. Type 35 builds a post-in-group holder that gets the adapter's topic-visibility flag
 * when it is created. Type 1000 inflates the top-post layout into a top-post holder. Binding
 * always runs the base binding first. Then, for either of these holders, it passes the item, its
 * position, the base dislike listener and the current action listener. Call setTopicVisible before
 * rows are created, because existing holders keep the value they were given.
 */
package com.obrovan.wireless.post.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.BaseInfoFlowAdapter
import com.obrovan.jshulib.flow.holder.FlowPostInGroupViewHolder
import com.obrovan.jshulib.flow.holder.FlowTopPostViewHolder

open class GroupPostListAdapter : BaseInfoFlowAdapter() {

    override fun isSupportType(type: Int?): Boolean {
        // A null type matches neither 35 nor 1000, so the base class decides whether it is
        // supported.
        return type == 35 || type == 1000 || super.isSupportType(
            type
        )
    }

    /**
     * This is copied into each post-in-group holder only in onCreateItemViewHolder, so later
     * changes reach newly created holders only.
     */
    private var topicVisible: Boolean = true
    private var onActionListener: BaseRecyclerViewAdapter.OnItemClickedListener? = null

    fun setTopicVisible(topicVisible: Boolean) {
        this.topicVisible = topicVisible
    }

    fun setOnActionListener(onActionListener: BaseRecyclerViewAdapter.OnItemClickedListener?) {
        this.onActionListener = onActionListener
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        // When getItem returns null, only the base binding has run for this row.
        val flow = getItem(position)
        flow?.let {
            when (holder) {
                is FlowPostInGroupViewHolder -> {
                    holder.bindData(it, position, getDislikeListener(holder), onActionListener)
                }
                is FlowTopPostViewHolder -> {
                    holder.bindData(it, position, getDislikeListener(holder), onActionListener)
                }
            }
        }
    }

    override fun onCreateItemViewHolder(
        parent: ViewGroup?,
        viewType: Int
    ): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (viewType) {
            35 -> {
                FlowPostInGroupViewHolder.create(parent).apply { this.topicVisible = this@GroupPostListAdapter.topicVisible }
            }
            1000 -> {
                val context = parent?.context
                // attachToRoot is false because the RecyclerView attaches the row view itself.
                val view = LayoutInflater.from(context).inflate(R.layout.item_top_post, parent, false)
                FlowTopPostViewHolder(view)
            }
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

}
