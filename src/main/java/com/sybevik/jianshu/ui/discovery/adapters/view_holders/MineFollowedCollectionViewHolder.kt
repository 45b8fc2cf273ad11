/*
 * Holds the recycler row that leads to the user's followed collections. newInstance inflates
 * holder_my_follow_collection, and the init block styles three views through the inherited
 * mViewBuilder. It then makes the root clickable to open the subscription screen on the collection
 * path and log a tracking event.
 */
package com.sybevik.jianshu.ui.discovery.adapters.view_holders

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.subscribe.SubscribeActivity
import com.obrovan.haruki.R
import com.obrovan.wireless.tracker.EventTracker

/**
 * 已关注的专题
 */
class MineFollowedCollectionViewHolder(itemView: View?) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

    companion object {
        /**
         * Inflates with attachToRoot false so the RecyclerView can attach the row itself.
         */
        fun newInstance(parent: ViewGroup): MineFollowedCollectionViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.holder_my_follow_collection, parent, false)
            return MineFollowedCollectionViewHolder(itemView)
        }
    }

    var context: Context? = null
    var rlRoot: RelativeLayout? = null

    init {
        // Kept for the click handler, which acts only when this context is an Activity.
        context = itemView?.context

        // Each view is styled by naming its id with setUnusedAttr, applying styling calls, then
        // calling build; only the result for rl_root is kept.
        mViewBuilder.setUnusedAttr(R.id.tv_mine_follow)
        mViewBuilder.setColor2fb1Text()
        mViewBuilder.build<View>()
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.rl_root)
        rlRoot = mViewBuilder.build() as RelativeLayout?
        mViewBuilder.setUnusedAttr(com.sybevik.jianshu.R.id.spacer)
        mViewBuilder.setBgMineBackground()
        mViewBuilder.build<View>()

        rlRoot?.let {
            it.setOnClickListener {
                // With a non-Activity context the click does nothing: no screen opens and no event
                // is logged.
                if (context is Activity) {
                    SubscribeActivity.start(context as Activity, "/collection")
                    EventTracker.trackEventAndLog(context, "click_my_subscribing_collection_from_featured_collection")
                }
            }
        }
    }
}
