/*
 * Adapter for the main push notification screen that picks its rows by login state and ROM. Logged
 * out, a single row shows the notification management item. Logged in, each position is its own
 * view type, so rows 0 to 2 are do-not-disturb, remind and management, and on an OPPO ROM a fourth
 * OPPO helper row follows. LoginChecker and DeviceRomUtil are asked again on every call, so counts
 * and types track the current state whenever the list is redrawn. Only the management row is
 * refreshed on bind, through updateData.
 */
package com.sybevik.jianshu.ui.user.settings.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.ui.user.settings.notification.view.NotificationDisturbSwitcherItemLayout
import com.sybevik.jianshu.ui.user.settings.notification.view.NotificationManagementItemLayout
import com.sybevik.jianshu.ui.user.settings.notification.view.NotificationOPPOHelperItemLayout
import com.sybevik.jianshu.ui.user.settings.notification.view.NotificationRemindItemLayout
import com.obrovan.haruki.R
import jianshu.foundation.util.DeviceRomUtil

/**
 * 功能：推送通知页面Adapter
 */
class NotificationSettingAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {

    private var mInflater: LayoutInflater

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    public override fun getItemCount(): Int {
        // For example, logged out gives 1 whatever the ROM, logged in on OPPO gives 4, and logged
        // in elsewhere gives 3.
        return if (!LoginChecker.isLoggedIn()) {
            NOTIFICATION_MODULE_UNLOGIN_COUNT
        } else {
            if (DeviceRomUtil.OppoRom.isOppo()) {
                NOTIFICATION_MODULE_OPEN_OPPO_COUNT
            } else {
                NOTIFICATION_MODULE_LOGIN_COUNT
            }
        }
    }

    // When logged in, each position maps directly to its view type
    public override fun getViewType(position: Int): Int {
        // Logged out, position 0 maps to NOTIFICATION_TYPE (2), so the lone row is the management
        // item and not do-not-disturb. Logged in, the count keeps positions below 3 unless the ROM
        // is OPPO, so OPPO_HELPER appears only there.
        return if (!LoginChecker.isLoggedIn()) {
            NOTIFICATION_TYPE
        } else {
            position
        }
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // 2 is NOTIFICATION_TYPE, which means position 2 when logged in and position 0 when logged
        // out; the other rows are not updated on bind.
        if (getViewType(position) == 2) {
            (holder?.itemView as? NotificationManagementItemLayout)?.updateData()
        }
    }


    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        // Each holder casts its inflated root to the matching item layout in its init, so each
        // layout file's root must be that class; an unknown type gets no holder.
        return when (viewType) {
            DISTURB_OPEN -> NotificationDisturbSwitcherViewHolder(mInflater.inflate(R.layout.item_notification_distrub, parent, false))
            REMIND_TYPE -> NotificationRemindViewHolder(mInflater.inflate(R.layout.item_notification_remind, parent, false))
            NOTIFICATION_TYPE -> NotificationManagementViewHolder(mInflater.inflate(R.layout.item_notification_management, parent, false))
            OPPO_HELPER -> NotificationOPPOHelperViewHolder(mInflater.inflate(R.layout.item_notification_oppoheler, parent, false))
            else -> null
        }
    }

    class NotificationDisturbSwitcherViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as NotificationDisturbSwitcherItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    class NotificationRemindViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as NotificationRemindItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    class NotificationManagementViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as NotificationManagementItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    class NotificationOPPOHelperViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as NotificationOPPOHelperItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    companion object {
        /**
         * Each logged-in count is the highest position used plus one: 3 covers types 0 to 2, and 4
         * adds OPPO_HELPER at 3.
         */
        const val NOTIFICATION_MODULE_UNLOGIN_COUNT = 1
        const val NOTIFICATION_MODULE_LOGIN_COUNT = 3
        const val NOTIFICATION_MODULE_OPEN_OPPO_COUNT = 4

        const val DISTURB_OPEN = 0
        const val REMIND_TYPE = 1
        const val NOTIFICATION_TYPE = 2
        const val OPPO_HELPER = 3
    }
}
