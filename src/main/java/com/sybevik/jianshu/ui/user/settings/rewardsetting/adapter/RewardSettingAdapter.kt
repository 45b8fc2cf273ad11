/*
 * Feeds a list with a single main settings row and keeps a reference to the view bound there, so
 * the owning screen can read and update settings through mRewardSettingItem. Creating the holder
 * hands its mViewBuilder to the layout, and binding position 0 stores that layout. Until the first
 * bind, mRewardSettingItem stays null.
 */
package com.sybevik.jianshu.ui.user.settings.rewardsetting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.user.settings.rewardsetting.view.RewardSettingMainItemLayout
import com.obrovan.haruki.R

class RewardSettingAdapter(context: Context) : BaseRecyclerViewAdapter<Any>() {
    private var mInflater: LayoutInflater

    var mContext: Context
    /**
     * This is set each time position 0 is bound, with each rebind replacing the earlier view.
     */
    var mRewardSettingItem: RewardSettingMainItemLayout? = null

    init {
        mContext = context
        mInflater = LayoutInflater.from(mContext)
    }

    override fun getItemCount(): Int {
        // There is one module, so only position 0 is ever bound.
        return REWARDSETTING_MODULE_COUNT
    }

    override fun onBindItemViewHolder(viewHolder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        super.onBindItemViewHolder(viewHolder, position)
        if (getViewType(position) == REWRD_SETTING_MAIN) {
            // The cast assumes the root of the inflated layout is a RewardSettingMainItemLayout.
            mRewardSettingItem = ((viewHolder?.itemView) as RewardSettingMainItemLayout)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        var viewHolder: RewardSettingMainViewHolder? = null
        // Only the main type creates a holder, and any other viewType returns null.
        when (viewType) {
            REWRD_SETTING_MAIN -> {
                var inflate = mInflater.inflate(R.layout.item_reward_setting_main, parent, false)
                viewHolder = RewardSettingMainViewHolder(inflate)
            }
        }
        return viewHolder
    }

    override fun getViewType(position: Int): Int {
        when (position) {
            // Other positions return their own index, but with a count of 1 they are never
            // reached.
            0 -> return REWRD_SETTING_MAIN
            else -> return position
        }
    }

    companion object {
        const val REWRD_SETTING_MAIN = 0
        const val REWARDSETTING_MODULE_COUNT = 1
    }


    class RewardSettingMainViewHolder : BaseRecyclerViewAdapter.ThemeViewHolder {
        /**
         * The item view must be a RewardSettingMainItemLayout for this cast to succeed.
         */
        constructor(itemView: View) : super(itemView) {
            (itemView as RewardSettingMainItemLayout).setViewBuilder(mViewBuilder)
        }
    }
}
