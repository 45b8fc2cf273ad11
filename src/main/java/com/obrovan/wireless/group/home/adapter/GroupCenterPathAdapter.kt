/*
 * Renders the group-center path list, where each item's modelType picks one of five layouts: a
 * visited-groups card, a recommended-groups card, a joined-groups header, an empty placeholder, or
 * a joined-group row that also handles any unknown type. Creation inflates the layout with an
 * inflater taken from the activity. Binding reads the item's modelData cast to what that type
 * expects. The fromType trace event goes to joined-group holders when they are created and to both
 * card layouts on every bind.
 */
package com.obrovan.wireless.group.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter.ThemeViewHolder
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupCenterPathModel
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.sybevik.jianshu.core.http.models.group.GroupRecommendModel
import com.obrovan.group.R
import com.obrovan.wireless.group.follow.GroupFollowedViewHolder
import com.obrovan.wireless.group.main.view.FollowedRecommendGroupCardlayout
import com.obrovan.wireless.group.main.view.FollowedVisitedGroupListCardlayout

class GroupCenterPathAdapter(activity: BaseJianShuActivity?): AutoFlipOverRecyclerViewAdapter<GroupCenterPathModel>() {

    private var mInflater: LayoutInflater

    /**
     * Public and mutable; a new value reaches the card layouts at their next bind but not
     * joined-group holders that already exist.
     */
    var fromType: FeedTraceEvent? = FeedTraceEvent("小岛足迹关注")

    init {
        mInflater = LayoutInflater.from(activity)
    }

    override fun getViewType(position: Int): Int {
        // The item model, not its position, decides the layout, so the backing list can mix types
        // in any order.
        return getItem(position).modelType
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): ThemeViewHolder {
        return when (viewType) {
            // Each return leaves the function directly from its branch.
            1001 -> {
                val v = mInflater.inflate(R.layout.item_visited_group_list_card, parent, false)
                return GroupVisitedGroupViewHolder(v)
            }

            1002 -> {
                val v = mInflater.inflate(R.layout.item_recommend_group_card, parent, false)
                return GroupRecommendGroupListViewHolder(v)
            }

            1003 -> {
                val v = mInflater.inflate(R.layout.item_group_path_joined_header, parent, false)
                return GroupCenterPathJoinedGroupHeaderViewHolder(v)
            }
            1004 -> {
                val v = mInflater.inflate(R.layout.item_group_path_empty, parent, false)
                return GroupCenterPathEmptyViewHolder(v)
            }

            1005 -> {
                val v = mInflater.inflate(R.layout.item_group_joined, parent, false)
                return GroupFollowedViewHolder(v, fromType)
            }

            else -> {
                // Unknown types fall back to a joined-group row, and onBindItemViewHolder matches
                // this by binding them as GroupFollowedModel too.
                val v = mInflater.inflate(R.layout.item_group_joined, parent, false)
                return GroupFollowedViewHolder(v, fromType)
            }
        }
    }

    override fun onBindItemViewHolder(holder: ThemeViewHolder?, position: Int) {
        when(getViewType(position)) {
            1001 -> {
                // Hard cast: the root of the inflated card layout must be this custom view class,
                // or binding throws.
                val layout = holder?.itemView as FollowedVisitedGroupListCardlayout
                val data = getItem(position).modelData
                // as? gives null instead of throwing when modelData is not a List; the element
                // type goes unchecked because of erasure.
                layout.bindData(data as? List<GroupRecommendModel>, fromType)
            }
            1002 -> {
                val layout = holder?.itemView as FollowedRecommendGroupCardlayout
                val data = getItem(position).modelData
                layout.bindData(data as? List<GroupRecommendModel>, fromType)
            }
            1005 -> {
                val vh = holder as GroupFollowedViewHolder
                // Hard cast, so a type 1005 item carrying other data throws ClassCastException.
                val data = getItem(position).modelData as GroupFollowedModel
                vh.renderView(data)
            }
            // Header and empty rows show only their inflated layout and take no data.
            1003 -> {}
            1004 -> {}
            else -> {
                val vh = holder as GroupFollowedViewHolder
                val data = getItem(position).modelData as GroupFollowedModel
                vh.renderView(data)
            }
        }
    }


    /**
     * These holders carry no logic of their own; the card layouts or static layouts do the work.
     */
    class GroupVisitedGroupViewHolder(itemView: View): ThemeViewHolder(itemView)
    class GroupRecommendGroupListViewHolder(itemView: View): ThemeViewHolder(itemView)
    class GroupCenterPathJoinedGroupHeaderViewHolder(itemView: View): ThemeViewHolder(itemView)
    class GroupCenterPathEmptyViewHolder(itemView: View): ThemeViewHolder(itemView)

}
