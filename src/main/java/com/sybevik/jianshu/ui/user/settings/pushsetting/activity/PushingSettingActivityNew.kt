/*
 * Loads the push settings from the server once, when the screen is created, and shows them as a
 * list. The response is not handed to the adapter directly. The main switch and the default-follow
 * switch are written to SettingsUtil, and the adapter reads SettingsUtil whenever it counts or
 * binds rows. notifyDataSetChanged then makes the list re-read those stored values. The companion
 * can open the screen plainly, or for a result under PUSH_ACTIVITY_CODE.
 */
package com.sybevik.jianshu.ui.user.settings.pushsetting.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseRecycleActiivty
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerViewAdapter
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.PushingSettingEntity
import com.sybevik.jianshu.ui.user.settings.pushsetting.adapter.PushingSettingAdapter

import jianshu.foundation.util.SettingsUtil

class PushingSettingActivityNew : BaseRecycleActiivty() {
    /**
     * On success, both stored flags are updated before the list is refreshed, so the adapter's row
     * count (3 when the main switch is on, 1 when it is off) matches the server.
     */
    private fun requestPushingSetting() {
        ApiManager.getInstance().getPushingSettings(object : DefaultHttpCallback<PushingSettingEntity>() {
            override fun onSuccess(pushingSettingEntity: PushingSettingEntity) {
                super.onSuccess(pushingSettingEntity)
                SettingsUtil.setMainPushingSwitch(this@PushingSettingActivityNew, pushingSettingEntity.enable_subscription_push)
                SettingsUtil.setOpenPushingDefault(this@PushingSettingActivityNew, pushingSettingEntity.default_subscription_push)

                // mAdapter is nullable, so the refresh is skipped while it is unset; the stored
                // flags are still read on a later bind.
                if (mAdapter != null) {
                    mAdapter!!.notifyDataSetChanged()
                }
            }

            // A failed request is ignored, and the list keeps showing whatever SettingsUtil
            // already held.
            override fun onFailure(code: Int, message: String) {
            }
        })
    }

    /**
     * Each call builds a new adapter bound to this activity as its context.
     */
    override fun getAdapter(): BaseRecyclerViewAdapter<Any> {
        return PushingSettingAdapter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPushingSetting()
    }

    /**
     * Returns the same text as CONST_LABEL, written out a second time as a literal.
     */
    override fun getLabelText(): String {
        return "文章更新推送"
    }

    companion object {
        const val CONST_LABEL = "文章更新推送"
        const val PUSH_ACTIVITY_CODE = 1001

        fun launch(context: Context) {
            val start = Intent(context, PushingSettingActivityNew::class.java)
            context.startActivity(start)
        }

        /**
         * The result under PUSH_ACTIVITY_CODE is set by the main switch row after a successful
         * toggle, with the new state in the IS_OPEN_PUSH extra.
         */
        fun launchForResult(activity: Activity) {
            val start = Intent(activity, PushingSettingActivityNew::class.java)
            activity.startActivityForResult(start, PUSH_ACTIVITY_CODE)
        }
    }
}
