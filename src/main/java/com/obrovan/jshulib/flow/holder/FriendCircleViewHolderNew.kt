/*
 * Binds a follow-feed row by hiding its three embedded item layouts and then showing just one,
 * chosen from the feed entry's target type and event. A Post target with a share event shows the
 * share layout, and a Post with a like event shows the like layout. Any other target type shows
 * the common layout. The remove listener must be set through setNotifyRemoveFlowItemListener
 * before bindData, because bindData hands the stored value to the chosen layout.
 */
package com.obrovan.jshulib.flow.holder

import android.view.View
import com.sybevik.jianshu.core.http.models.FeedTraceEvent
import com.sybevik.jianshu.core.http.models.flow.Flow
import com.obrovan.jshulib.R
import com.obrovan.jshulib.flow.itemview.FriendCommonItemLayout
import com.obrovan.jshulib.flow.itemview.FriendPostLikeItemLayout
import com.obrovan.jshulib.flow.itemview.FriendPostShareItemLayout
import com.obrovan.jshulib.flow.util.IRemovedItemListener

/**
 * 关注信息流holder
 */
class FriendCircleViewHolderNew(itemView: View) : BaseFlowViewHolder(itemView) {


    /**
     * The first value is compared with the feed entry's target type, and the other two with its
     * event.
     */
    companion object {
        const val CONST_FRIEND_CIRCLE_POST = "Post"
        const val CONST_FRIEND_CIRCLE_POST_SHARE = "share_post"
        const val CONST_FRIEND_CIRCLE_POST_LIKE = "like_something"
    }

    private var mRemoveItemListener: IRemovedItemListener? = null

    /**
     * All three layouts are hidden first because holders are recycled, and a previous row may have
     * left a different one visible.
     */
    fun bindData(flow: Flow?, position: Int, type: FeedTraceEvent) {
        super.bindData(flow, position)
        itemView.apply {
            // 设置子view为gone
            (findViewById(R.id.item_type_common_friend) as FriendCommonItemLayout).apply {
                visibility = View.GONE
            }
            (findViewById(R.id.item_type_share_post) as FriendPostShareItemLayout).apply {
                visibility = View.GONE
            }
            (findViewById(R.id.item_type_like_post) as FriendPostLikeItemLayout).apply {
                visibility = View.GONE
            }

            // If there is no friend circle feed, or the target is a Post whose event matches
            // neither constant, every layout stays hidden and the row shows nothing.
            flow?.flowObject?.friendCircleFeed?.let {
                when (it.target.type) {
                    CONST_FRIEND_CIRCLE_POST -> {
                        when (it.event) {
                            CONST_FRIEND_CIRCLE_POST_SHARE -> {
                                (findViewById(R.id.item_type_share_post) as FriendPostShareItemLayout).apply {
                                    visibility = View.VISIBLE
                                    bindData(flow, position, type, mRemoveItemListener)
                                }
                            }
                            CONST_FRIEND_CIRCLE_POST_LIKE -> {
                                (findViewById(R.id.item_type_like_post) as FriendPostLikeItemLayout).apply {
                                    visibility = View.VISIBLE
                                    bindData(flow, position, type, mRemoveItemListener)
                                }
                            }
                        }
                    }
                    else -> {
                        (findViewById(R.id.item_type_common_friend) as FriendCommonItemLayout).apply {
                            visibility = View.VISIBLE
                            bindData(flow, position, type)
                            // The listener is still null here if it was not set before this bind.
                            setNotifyRemoveFlowItemListener(mRemoveItemListener)
                        }
                    }
                }
            }
        }
    }

    fun setNotifyRemoveFlowItemListener(listener: IRemovedItemListener) {
        mRemoveItemListener = listener
    }
}
