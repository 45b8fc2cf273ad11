/*
 * Builds a fixed four-row list of ways to find friends, without using any item data from the base
 * adapter. The row count is constant and each position is its own view type, so every row gets a
 * distinct layout and holder. Click handling is attached when the view is created rather than when
 * it is bound. Each of the two tappable rows logs a tracking event and then opens its activity
 * with the adapter's context.
 */
package com.sybevik.jianshu.ui.home.main.follow.makefriend.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.FriendByInterestsActivity
import com.sybevik.jianshu.ui.home.main.follow.makefriend.activity.PhoneBookFriendActivity
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

/**
 * 功能描述：更多好友adapter
 */
class FollowMoreFriendAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {

    /**
     * The inflater is created from mContext on first use, so reassigning mContext afterwards does
     * not change which context inflates rows.
     */
    private val mInflater: LayoutInflater by lazy {
        LayoutInflater.from(mContext)
    }

    override fun getItemCount(): Int {
        return CONST_ITEM_COUNT
    }

    /**
     * The position is returned as the view type, so position 2 maps to
     * CONST_TYPE_FRIEND_BY_INTEREST; this holds only while the type constants stay equal to 0 up
     * to CONST_ITEM_COUNT - 1.
     */
    override fun getViewType(position: Int): Int {
        return position
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder? {
        when (viewType) {
            CONST_TYPE_IMAGE -> {
                // The banner layout comes from the com.sybevik.jianshu resources, while the other
                // rows use the imported R.
                val view = mInflater.inflate(com.sybevik.jianshu.R.layout.view_more_friend_banner, parent, false)
                return ThemeViewHolder(view)
            }
            CONST_TYPE_TELE_BOOK_FRIEND -> {
                val view = mInflater.inflate(R.layout.view_check_tele_book_friend, parent, false)
                view.setOnClickListener {
                    EventTracker.trackEvent("click_find_friend_address_book")
                    PhoneBookFriendActivity.launch(mContext)
                }
                return ThemeViewHolder(view)
            }
            CONST_TYPE_FRIEND_BY_INTEREST -> {
                val view = mInflater.inflate(R.layout.view_check_friend_by_interest, parent, false)
                view.setOnClickListener {
                    EventTracker.trackEvent("click_find_friend_interest")
                    FriendByInterestsActivity.launch(mContext)
                }
                return ThemeViewHolder(view)
            }
            // The invite row gets its own holder class, but no click listener is set here.
            CONST_TYPE_INVITE_FRIEND -> {
                val view = mInflater.inflate(R.layout.view_check_invite_friend, parent, false)
                return InviteFriendViewHolder(view)
            }
        }
        // Reached for any view type outside 0 to 3.
        return null
    }

    companion object {
        const val CONST_ITEM_COUNT = 4
        const val CONST_TYPE_IMAGE = 0
        const val CONST_TYPE_TELE_BOOK_FRIEND = 1
        const val CONST_TYPE_FRIEND_BY_INTEREST = 2
        const val CONST_TYPE_INVITE_FRIEND = 3
    }

    class InviteFriendViewHolder(itemView: View) : ThemeViewHolder(itemView)
}
