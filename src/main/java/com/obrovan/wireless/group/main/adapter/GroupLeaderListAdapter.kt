/*
 * Lists group leaders, each with a remove button, and ends with a footer holding an add-leader
 * button. Item rows bind their model and position together with onRemoveLeaderListener. The footer
 * uses the base adapter's footer value as the current leader count, so callers must store an Int
 * there for the footer to be bound at all.
 */
package com.obrovan.wireless.group.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.group.GroupMemberModel
import com.obrovan.group.R
import com.obrovan.wireless.group.main.view.GroupLeaderViewHolder

class GroupLeaderListAdapter() : BaseRecyclerViewAdapter<GroupMemberModel>() {
    var onFooterClickListener: View.OnClickListener? = null
    var onRemoveLeaderListener: OnItemClickedListener? = null

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return GroupLeaderViewHolder.create(parent).apply {
            // Every leader row in this adapter shows the remove button.
            isShowRemoveBtn = true
        }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return FooterViewHolder.create(parent)
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(holder, position)
        val holder = (holder as GroupLeaderViewHolder)
        // The listener is read at bind time, so assign onRemoveLeaderListener before the rows
        // bind.
        holder.bindData(getItem(position), position, onRemoveLeaderListener)
    }

    override fun onBindFooterViewHolder(holder: ThemeViewHolder?, position: Int) {
        super.onBindFooterViewHolder(holder, position)
        // The footer value doubles as the leader count. For example, footer = 2 keeps the add
        // button visible and footer = 3 hides it. A value that is not an Int, or null, leaves the
        // footer unbound and shows whatever it displayed before.
        val leaderCount = footer
        if (leaderCount is Int) {
            val holder = (holder as FooterViewHolder)
            holder.bindData(leaderCount, onFooterClickListener)
        }
    }

    class FooterViewHolder(itemView: View) : ThemeViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup?) = FooterViewHolder(LayoutInflater.from(parent?.context).inflate(R.layout.footer_group_leader, parent, false))
        }
        private var tvAddLeader: TextView

        init {
            // The view is looked up once per holder and reused on every bind.
            tvAddLeader = mViewBuilder.setUnusedAttr(R.id.tv_add_leader).setColor2fb1Text().build()
        }

        fun bindData(leaderCount: Int, listener: View.OnClickListener?) {
            // At most 3 leaders; hide the add button once the limit is reached
            tvAddLeader.visibility = if (leaderCount >= 3) View.GONE else View.VISIBLE
            // The wrapper forwards to the listener given in this bind. If that listener is null, a
            // tap does nothing.
            tvAddLeader.setOnClickListener {
                listener?.onClick(it)
            }
        }
    }
}
