/*
 * Shows a fixed list of three rows built from one group info object: a description row, an admin
 * row and a manager row. getViewType returns the position unchanged, so onCreateItemViewHolder
 * inflates the layout for that row. onBindItemViewHolder switches on the same position, casts the
 * inflated root view to the matching custom layout and hands it mGroupInfo.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.group.R
import com.obrovan.wireless.group.main.view.GroupMillstonManagerItemLayout
import com.obrovan.wireless.group.main.view.GroupMillstoneAdminItemLayout
import com.obrovan.wireless.group.main.view.MillStoneDescItemlayout

class MillstoneAdapter(var mContext: Context, var mGroupInfo: GroupInfoResp?) : BaseRecyclerViewAdapter<Any>() {

    /**
     * These values are both row positions and view types. They must stay 0, 1 and 2, matching
     * MILLSTONE_SCTION_COUNT, because getViewType passes the position through unchanged.
     */
    companion object {
        const val MILLSTONE_SCTION_COUNT = 3

        const val MILLSTONE_SECTION_DESC = 0
        const val MILLSTONE_SECTION_ADMIN = 1
        const val MILLSTONE_SECTION_MANAGER = 2
    }

    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    class MillStoneDescViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class MillStoneManagerViewHolder(itemView: View) : ThemeViewHolder(itemView)

    class MillStoneAdminViewHolder(itemView: View) : ThemeViewHolder(itemView)

    /**
     * Any view type outside 0 to 2 yields null. Since the type is the position, this could only
     * happen if the count grew past three without a new branch here.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder? {
        return when (viewType) {
            MILLSTONE_SECTION_DESC -> {
                val view = mInflater.inflate(R.layout.item_millstone_desc, parent, false)
                MillStoneDescViewHolder(view)
            }
            MILLSTONE_SECTION_ADMIN -> {
                val view = mInflater.inflate(R.layout.item_millstone_admin, parent, false)
                MillStoneManagerViewHolder(view)
            }
            MILLSTONE_SECTION_MANAGER -> {
                val view = mInflater.inflate(R.layout.item_millstone_manager, parent, false)
                MillStoneAdminViewHolder(view)
            }
            else -> null
        }
    }

    /**
     * Each branch casts itemView, the root of the layout inflated for that position. Each layout's
     * root must therefore be the named custom view, or the cast throws ClassCastException. A null
     * mGroupInfo is passed on as is, and the count stays three either way.
     */
    override fun onBindItemViewHolder(holder: ThemeViewHolder, position: Int) {
        super.onBindItemViewHolder(holder, position)
        when (position) {
            MILLSTONE_SECTION_DESC -> {
                holder.itemView.run {
                    val millstoneDesc = this as MillStoneDescItemlayout
                    millstoneDesc.setData(mGroupInfo)
                }
            }
            MILLSTONE_SECTION_ADMIN -> {
                holder.itemView.run {
                    val millstoneAdmin = this as GroupMillstoneAdminItemLayout
                    millstoneAdmin.setData(mGroupInfo)
                }
            }
            MILLSTONE_SECTION_MANAGER -> {
                holder.itemView.run {
                    val millstoneManager = this as GroupMillstonManagerItemLayout
                    millstoneManager.setData(mGroupInfo)
                }
            }
        }
    }

    override fun getViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return MILLSTONE_SCTION_COUNT
    }

}
