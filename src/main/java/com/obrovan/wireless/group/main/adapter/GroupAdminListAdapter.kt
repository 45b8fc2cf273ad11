/*
 * Lists group administrators, one GroupStuffItemLayout for each item. Every position reports the
 * same view type, so each holder is built in code rather than inflated, and no row is ever
 * delegated to the base class. Items are typed Any, and each one is passed to setData as a
 * GroupStuffInfo under the admin group type.
 */
package com.obrovan.wireless.group.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.GroupStuffInfo
import com.obrovan.wireless.group.main.view.GroupStuffItemLayout
import kotlin.Pair

class GroupAdminListAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<Any>() {
    companion object {
        /**
         * The single view type, which is also written into each row's mFromType.
         */
        const val CONST_TYPE_GROUP_NORMAL = 1001
    }

    var mContext: Context = mContext

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        val layout = holder?.itemView as GroupStuffItemLayout
        layout.mFromType = CONST_TYPE_GROUP_NORMAL
        // An item that is not a GroupStuffInfo reaches setData as null through the safe cast, and
        // no exception is thrown.
        layout.setData(getItem(position) as? GroupStuffInfo, false,
                Pair(GroupStuffInfo.GroupType.ADMIN, true), true)
    }

    override fun getViewType(position: Int): Int {
        return CONST_TYPE_GROUP_NORMAL
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        // getViewType always returns CONST_TYPE_GROUP_NORMAL, so in practice only the first branch
        // runs.
        return when (viewType) {
            CONST_TYPE_GROUP_NORMAL -> {
                // The view is built in code from mContext, not inflated with parent, so no layout
                // params from parent are applied here.
                GroupAdminListViewHolder(GroupStuffItemLayout(mContext))
            }
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    class GroupAdminListViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
