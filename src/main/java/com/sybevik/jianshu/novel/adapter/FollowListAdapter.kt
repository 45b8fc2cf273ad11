/*
 * Adapter for the followed-users list: position 0 is a fixed header, and each later position shows
 * the item at position minus one, which is why getItemCount adds one. Follow status reaches the
 * items in two ways. RequestState events from the activity's bus set is_following_user on every
 * item whose id equals lastUpdated. Row layouts also report taps through onAuthorSubscribe with
 * the adapter position they were bound at. Rows are themed once in their view holders' init
 * blocks, while binding sets the data, the listener and whether the bottom line shows.
 */
package com.sybevik.jianshu.novel.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.adapter.AutoFlipOverRecyclerViewAdapter
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.callback.RequestState
import com.sybevik.jianshu.core.http.models.CollectionTinyUser
import com.sybevik.jianshu.novel.R
import com.sybevik.jianshu.novel.view.FollowNewTypeHeaderItemLayout
import com.sybevik.jianshu.novel.view.FollowNewTypeItemLayout
import jianshu.foundation.event.SafeConsumer

/**
 * The context must be a BaseJianShuActivity, because init casts it for the event bus and binding
 * casts it to Activity; any other context throws ClassCastException.
 */
class FollowListAdapter(private val mContext: Context) : AutoFlipOverRecyclerViewAdapter<CollectionTinyUser>(), FollowNewTypeItemLayout.onAuthorSubscribeListener {

    private var mInflater: LayoutInflater

    // One extra position for the header
    override fun getItemCount(): Int = super.getItemCount() + 1

    init {
        mInflater = LayoutInflater.from(mContext)

        // Every instance subscribes to RequestState events and matches them against item ids. The
        // subscription is held by the activity, which releases it when it is destroyed.
        (mContext as BaseJianShuActivity).registerRxBusEvent(RequestState::class.java, object : SafeConsumer<RequestState>() {
            override fun consume(requestState: RequestState?) {
                updateFollowStatus(requestState)
            }
        })
    }

    /**
     * A null event is ignored. For an event with lastUpdated 42 and enabled true, every item with
     * id 42 is marked as followed, and each match calls notifyDataSetChanged to redraw the whole
     * list.
     */
    private fun updateFollowStatus(requestState: RequestState?) {
        if (requestState != null) {
            val lid = requestState.lastUpdated
            for (listeningCollectionEntry in allItems) {
                val state = requestState.enabled
                if (listeningCollectionEntry != null && listeningCollectionEntry.id == lid) {
                    listeningCollectionEntry.is_following_user = state
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The position is the adapter position given to setData in onBindItemViewHolder, so one is
     * subtracted for the header; a null or negative position changes nothing.
     */
    override fun onAuthorSubscribe(subscribeStatus: Boolean, mPosition: Int?) {
        mPosition?.takeIf { it > -1 }?.let {
            getItem(it - 1)?.is_following_user = subscribeStatus
        }
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder, position: Int) {
        super.onBindItemViewHolder(holder, position)

        when (getViewType(position)) {
            TYPE_FOLLOWER_NEWTYPE -> {
                // Adapter position 1 maps to item 0, because the header takes position 0.
                val dataNewType = getItem(position - 1)
                val newTypeItemLayout = holder.itemView as FollowNewTypeItemLayout
                newTypeItemLayout.setData(dataNewType, mContext as Activity, position)
                newTypeItemLayout.setOnAuthorSubscribeListener(this)

                // With 5 items the rows sit at positions 1 to 5, so only position 5, the last row,
                // hides its bottom line.
                if (allItems.size == position) {
                    newTypeItemLayout.setBottomLineVisibility(false)
                } else {
                    newTypeItemLayout.setBottomLineVisibility(true)
                }
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        when (viewType) {
            TYPE_FOLLOWER_HEADER -> return FollowNewTypeHeaderViewHolder(mInflater.inflate(R.layout.fragment_item_normal_header, parent, false))

            // View types not handled here are left to the base adapter.
            TYPE_FOLLOWER_NEWTYPE -> return FollowNewTypeViewHolder(mInflater.inflate(R.layout.fragment_item_normal, parent, false))

            else -> return super.onCreateItemViewHolder(parent, viewType)
        }
    }

    /**
     * Only position 0 is the header; every other position is a user row.
     */
    override fun getViewType(position: Int): Int {
        var type = TYPE_FOLLOWER_NEWTYPE
        if (position == 0) {
            type = TYPE_FOLLOWER_HEADER
        }
        return type
    }

    /**
     * The header's theme is applied once, when the holder is created, using the holder's
     * mViewBuilder.
     */
    class FollowNewTypeHeaderViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            val newTypeHeaderItemLayout = itemView as FollowNewTypeHeaderItemLayout
            newTypeHeaderItemLayout.updateThemeView(mViewBuilder)
        }
    }

    /**
     * User rows are themed once here and are not re-themed when rebound.
     */
    class FollowNewTypeViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            val newTypeItemLayout = itemView as FollowNewTypeItemLayout
            newTypeItemLayout.updateThemeView(mViewBuilder)
        }
    }

    companion object {

        /**
         * These are only view-type keys; they must stay distinct from each other.
         */
        const val TYPE_FOLLOWER_HEADER = 0x0001
        const val TYPE_FOLLOWER_NEWTYPE = 0x0002
    }
}
