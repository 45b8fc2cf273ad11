/*
 * Adapter for the second-level notification screen that always shows exactly one row, a
 * NotificationSecondarySettingItemLayout inflated from item_notification_secondary_setting. The
 * group model is supplied through setItemData before binding. On bind the row receives that model
 * through setData. A null model leaves the row unfilled.
 */
package com.sybevik.jianshu.ui.user.settings.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.NotificationSettingModel
import com.sybevik.jianshu.ui.user.settings.notification.view.NotificationSecondarySettingItemLayout
import com.obrovan.haruki.R

/**
 * 功能：推送通知二级页面
 */
class NotificationSecondarySettingAdapter(var mContext: Context) : BaseRecyclerViewAdapter<Any>() {

    private var mInflater: LayoutInflater
    private var mModel: NotificationSettingModel.NotificationSettingGroupModel? = null

    init {
        mInflater = LayoutInflater.from(mContext)
    }

    fun setItemData(parentModel: NotificationSettingModel.NotificationSettingGroupModel?) {
        mModel = parentModel
    }


    public override fun getItemCount(): Int {
        return NOTIFICATION_MODULE_COUNT
    }

    public override fun getViewType(position: Int): Int {
        return NOTIFICATION_TYPE
    }

    override fun onBindItemViewHolder(holder: BaseRecyclerViewAdapter.ThemeViewHolder?, position: Int) {
        // getViewType always returns NOTIFICATION_TYPE, which is 0, so this check passes for the
        // single row.
        if (getViewType(position) == 0) {
            // Skipped when setItemData was never called or was given null.
            mModel?.run {
                (holder?.itemView as? NotificationSecondarySettingItemLayout)?.setData(this)
            }
        }
    }


    override fun onCreateItemViewHolder(parent: ViewGroup?, viewType: Int): BaseRecyclerViewAdapter.ThemeViewHolder? {
        return when (viewType) {
            // Any other view type gets no holder, and getViewType never produces one.
            NOTIFICATION_TYPE -> NotificationSecondarySettingViewHolder(mInflater.inflate(R.layout.item_notification_secondary_setting, parent, false))
            else -> null
        }
    }

    /**
     * The init casts the inflated root and passes it the holder's theme builder, so the layout's
     * root view must be a NotificationSecondarySettingItemLayout.
     */
    class NotificationSecondarySettingViewHolder(itemView: View) : BaseRecyclerViewAdapter.ThemeViewHolder(itemView) {
        init {
            (itemView as NotificationSecondarySettingItemLayout).setViewBuilder(mViewBuilder)
        }
    }

    companion object {
        const val NOTIFICATION_MODULE_COUNT = 1
        const val NOTIFICATION_TYPE = 0

    }
}
