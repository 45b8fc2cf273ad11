/*
 * Shows group members as rows of GroupStuffItemLayout, which is built in code rather than inflated
 * from a layout file. Every position reports the single type CONST_TYPE_GROUP_NORMAL, and
 * onCreateItemViewHolder wraps a new layout for that type. On bind, the row gets a fixed from-type
 * and then the item at that position.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.obrovan.wireless.group.main.view.GroupStuffItemLayout

class GroupMemberListAdapter(var mContext: Context) : AutoFlipOverRecyclerViewAdapter<Any>() {

    /**
     * Every position gets the same type, so only the CONST_TYPE_GROUP_NORMAL branch of
     * onCreateItemViewHolder builds holders here.
     */
    override fun getViewType(position: Int): Int {
        return CONST_TYPE_GROUP_NORMAL
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        var itemVIew = holder?.itemView as GroupStuffItemLayout
        itemVIew.mFromType = 1002
        var data = getItem(position)
        // The safe cast passes null to setData when the item is not a GroupStuffInfo. The flags
        // and the ADMIN pair are the same for every row.
        itemVIew.setData(data as? GroupStuffInfo, false, Pair(GroupStuffInfo.GroupType.ADMIN, true),true)

    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder {
        return when (viewType) {
            CONST_TYPE_GROUP_NORMAL -> {
                // The layout is built with mContext, and parent is not used.
                GroupAdminListViewHolder(GroupStuffItemLayout(mContext))
            }
            else ->
                super.onCreateItemViewHolder(parent, viewType)
        }
    }

    companion object {
        const val CONST_TYPE_GROUP_NORMAL = 1001
    }

    /**
     * Adds nothing to ThemeViewHolder. It only gives holders of this adapter their own type.
     */
    class GroupAdminListViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)

}
