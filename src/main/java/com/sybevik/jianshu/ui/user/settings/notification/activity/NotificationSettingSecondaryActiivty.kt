/*
 * Second-level push notification screen for one settings group. launch() puts the group in the
 * intent as a serializable extra under KEY_DATA and starts this screen for result with code 6001,
 * which the calling screen checks for. getAdapter reads the extra back, keeps it in mData and
 * hands it to NotificationSecondarySettingAdapter.
 */
package com.sybevik.jianshu.ui.user.settings.notification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.models.NotificationSettingModel
import com.sybevik.jianshu.ui.user.settings.notification.adapter.NotificationSecondarySettingAdapter

class NotificationSettingSecondaryActiivty : BaseRecycleActiivty() {

    var mData: NotificationSettingModel.NotificationSettingGroupModel?=null
    override fun getLabelText(): String {
        return CONST_LABEL
    }

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        return NotificationSecondarySettingAdapter(this).apply {
            // A missing extra or one of another type yields null; the adapter then stores null and
            // binds nothing.
            mData = intent.getSerializableExtra("KEY_DATA") as?  NotificationSettingModel.NotificationSettingGroupModel?
            setItemData(mData)
        }
    }

    companion object {
        const val CONST_LABEL = "推送通知"

        /**
         * Starts the screen only when context is an Activity, since startActivityForResult needs
         * one; with any other context the call does nothing.
         */
        fun launch(context: Context, parentModel: NotificationSettingModel.NotificationSettingGroupModel) {
            val intent = Intent(context, NotificationSettingSecondaryActiivty::class.java).apply {
                putExtra("KEY_DATA", parentModel)
            }
            (context as? Activity)?.startActivityForResult(intent, 6001)
        }
    }
}
