/*
 * Recycler screen listing push notification settings through NotificationSettingAdapter, opened
 * with launch(). When a screen started for result with request code 6001 comes back with
 * RESULT_OK, it redraws every row of the adapter so the rows show the changed settings.
 */
package com.sybevik.jianshu.ui.user.settings.notification.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.ui.user.settings.notification.adapter.NotificationSettingAdapter

class NotificationSettingActiivty:BaseRecycleActiivty(){

    override fun getLabelText(): String {
        return CONST_LABEL
    }

    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        return NotificationSettingAdapter(this)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both conditions must hold; 6001 is the code used by
        // NotificationSettingSecondaryActiivty.launch, and the safe cast skips the refresh if
        // mAdapter is not a NotificationSettingAdapter.
        resultCode.takeIf { it == Activity.RESULT_OK }
                ?.takeIf { requestCode == 6001 }
                ?.let {
                    (mAdapter as? NotificationSettingAdapter)?.run {
                        notifyDataSetChanged()
                    }
                }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val CONST_LABEL = "推送通知"

        fun launch(context: Context) {
            context.startActivity(Intent(context, NotificationSettingActiivty::class.java))
        }
    }

}
