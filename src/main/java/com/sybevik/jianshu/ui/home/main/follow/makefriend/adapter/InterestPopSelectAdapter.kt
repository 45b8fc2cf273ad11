/*
 * Renders hobbies as a list of selectable text rows. Each row is a TextView that shows the hobby
 * name and whose selected state mirrors isCurrentTab. A tap reports the row position through
 * mItemClickListener. The adapter itself never changes isCurrentTab, so the highlight moves only
 * after the data changes and the rows are rebound.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.HobbyModel
import com.obrovan.haruki.R

/**
 * 功能描述：兴趣查找 选择
 */
class InterestPopSelectAdapter(var mContext: Context?) : BaseRecyclerViewAdapter<HobbyModel>() {
    /**
     * Receives the position captured when the row was bound. Defaults to a no-op.
     */
    var mItemClickListener: (position: Int) -> Unit = {}


    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    override fun getViewType(position: Int): Int {
        return CONST_TYPE_IMAGE
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        if (getViewType(position) == CONST_TYPE_IMAGE) {
            // A null item at this position skips every view update, so a recycled view keeps what
            // it showed before.
            getItem(position)?.let { model ->
                (holder?.itemView as? TextView)?.also {
                    it.text = model.name
                    // Comparing with true keeps a row unselected when isCurrentTab is null.
                    it.isSelected = model.isCurrentTab == true
                    // The listener is replaced on every bind, so a recycled view reports its
                    // newest position.
                    it.setOnClickListener {
                        mItemClickListener.invoke(position)
                    }
                }
            }
        }
        super.onBindItemViewHolder(holder, position)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder? {
        when (viewType) {
            CONST_TYPE_IMAGE -> {
                val view = mInflater.inflate(R.layout.view_interest_select, parent, false)
                return InterestSelectViewHolder(view)
            }
        }
        return null
    }

    companion object {
        const val CONST_TYPE_IMAGE = 1001
    }

    class InterestSelectViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
