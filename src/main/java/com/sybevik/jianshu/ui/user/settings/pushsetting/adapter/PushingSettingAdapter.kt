/*
 * Drives a fixed list of at most three setting rows, in which each row's position is also its view
 * type. The row count comes from the stored main push switch: three rows when it is on, and only
 * the switch row when it is off. Each view holder casts its inflated root to its own custom layout
 * class and passes the inherited mViewBuilder to it for theming. The switch row's holder also
 * hands this adapter to its layout. That lets a toggle refresh the list and show or hide the other
 * two rows.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.user.settings.pushsetting.view.PushingFollowOpenerItemLayout
import com.sybevik.jianshu.ui.user.settings.pushsetting.view.PushingManagementItemLayout
import com.sybevik.jianshu.ui.user.settings.pushsetting.view.PushingOpenSwitcherItemLayout
import com.obrovan.haruki.R

import jianshu.foundation.util.SettingsUtil

/**
 * mContext is used both to get the inflater and to read SettingsUtil on every count.
 */
class PushingSettingAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {
    private var mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    /**
     * The switch is read on every call, so a notify after it changes shows or hides rows at once:
     * on gives positions 0, 1 and 2, and off gives only 0. The literals equal
     * PUSHING_MODULE_OPEN_COUNT and PUSHING_MODULE_CLOSE_COUNT.
     */
    override fun getItemCount(): Int {
        return when (SettingsUtil.isMainPushingSwitch(mContext)) {
            true -> 3
            false -> 1
        }
    }

    /**
     * Any viewType other than the three constants returns null. Because getViewType returns the
     * position and the count is at most 3, only 0 to 2 reach this method.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        var holder: BaseRecyclerViewAdapter.ThemeViewHolder? = null
        val view: View
        when (viewType) {
            PUSHING_OPEN -> {
                view = mInflater.inflate(R.layout.item_pushing_opener, parent, false)
                holder = PushingOpenSwitcherViewHolder(view, this)
            }
            DEFAULT_OPEN_FOLLOW_PUSHING -> {
                view = mInflater.inflate(R.layout.item_pushing_follow_opener, parent, false)
                holder = PushingFollowPushingOpenerViewHolder(view)
            }
            PUSHING_MANAGEMENT -> {
                view = mInflater.inflate(R.layout.item_pushing_management, parent, false)
                holder = PushingManagementViewHolder(view)
            }
        }
        return holder
    }

    /**
     * Using the position as the type fixes the row order to the constant values: the switch first,
     * the default-follow row second, management third.
     */
    override fun getViewType(position: Int): Int {
        return position
    }

    /**
     * The cast needs item_pushing_opener's root to be PushingOpenSwitcherItemLayout, or
     * construction throws ClassCastException. The adapter is handed over so the layout can refresh
     * this list.
     */
    class PushingOpenSwitcherViewHolder(itemView: View, adapter: PushingSettingAdapter) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        init {
            val view = itemView as PushingOpenSwitcherItemLayout
            view.setViewBuilder(mViewBuilder)
            view.setAdapter(adapter)
        }
    }

    /**
     * item_pushing_follow_opener's root must be a PushingFollowOpenerItemLayout for this cast.
     */
    class PushingFollowPushingOpenerViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        init {
            val view = itemView as PushingFollowOpenerItemLayout
            view.setViewBuilder(mViewBuilder)
        }
    }

    /**
     * item_pushing_management's root must be a PushingManagementItemLayout for this cast.
     */
    class PushingManagementViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {

        init {
            val view = itemView as PushingManagementItemLayout
            view.setViewBuilder(mViewBuilder)
        }
    }

    companion object {
        const val PUSHING_OPEN = 0
        const val DEFAULT_OPEN_FOLLOW_PUSHING = 1
        const val PUSHING_MANAGEMENT = 2

        const val PUSHING_MODULE_OPEN_COUNT = 3
        const val PUSHING_MODULE_CLOSE_COUNT = 1
    }
}
