package com.obrovan.wireless.group.follow

import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.group.GroupFollowedModel
import com.obrovan.group.R
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ImageUrlUtil

/**
 * A row of an island the user joined: its icon, name, the latest post's abstract and the count of
 * unread posts. A tap opens the island, with fromType's source as the page it came from.
 */
class GroupFollowedViewHolder(itemView: View, private val fromType: FeedTraceEvent?) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    private val dp45: Int = DeviceUiUtils.dpToPx(45f)
    private val groupIcon: RoundedImageView? = itemView.findViewById(R.id.iv_group_avatar)
    private val groupName: TextView? = itemView.findViewById(R.id.tv_group_name)
    private val latestPost: TextView? = itemView.findViewById(R.id.tv_latest_post)
    private val unreadCount: TextView? = itemView.findViewById(R.id.tv_unread_count)

    fun renderView(itemData: GroupFollowedModel) {
        groupName?.text = itemData.name
        latestPost?.text = itemData.latest_post_desc_abbr
        // The count shows only while there are unread posts.
        unreadCount?.visibility = if (itemData.unread_count > 0) View.VISIBLE else View.GONE
        unreadCount?.text = itemData.unread_count.toString()
        ImageLoader.loadRoundedImageWithSizeAndPlaceholder(itemView.context, groupIcon, ImageUrlUtil.widthLimitedUrl(itemData.image, dp45, dp45), dp45, dp45)
        itemView.setOnClickListener {
            BusinessBus.post(itemView.context, "group/startGroupDetail/", itemData.slug, fromType?.source ?: "其他")
        }
    }
}
