/*
 * Shows badges with BadgeDetailListItemLayout. A tap on any badge opens a BadgeListGallaryWindow
 * that holds the whole current list and starts at the tapped badge through setPosition.
 */
package com.sybevik.jianshu.ui.user.userinfo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.article.BadgeModel
import com.sybevik.jianshu.jsuser.R
import com.sybevik.jianshu.ui.user.userinfo.BadgeListGallaryWindow
import com.sybevik.jianshu.ui.user.userinfo.adapter.itemview.BadgeDetailListItemLayout

class BadgeDetailListAdapter(mContext: Context) : AutoFlipOverRecyclerViewAdapter<BadgeModel>() {
    var mContext: Context = mContext
    private var mInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        val itemView = (holder.itemView as BadgeDetailListItemLayout)

        itemView.setData(getItem(position), position)
        // The listener captures position at bind time, so the window opens at the index the row
        // had when it was last bound. The item view's context must be a FragmentActivity, or the
        // cast in this listener throws.
        itemView.mItemClickListener = {
            val badgeListGallaryWindow = BadgeListGallaryWindow()
            badgeListGallaryWindow.setBadges(getAllItems())
            badgeListGallaryWindow.setPosition(position)
            badgeListGallaryWindow.show(itemView.mContext as FragmentActivity)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        val itemView = mInflater.inflate(R.layout.item_badge_list, parent, false)
        return BadgeDetailListItemViewHolder(itemView)
    }

    class BadgeDetailListItemViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView)
}
