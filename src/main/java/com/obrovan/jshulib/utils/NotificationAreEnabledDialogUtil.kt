/*
 * Decides when to ask the user to turn notifications on and shows a non-cancelable confirm/cancel
 * dialog for it. shouldDisplayDialog logs the current state, then allows a prompt only when
 * notifications are off and either no time is stored under "areNotificationsEnabled" or INTERVAL
 * (10 days, 864,000,000 ms) has passed since it. The general and audio entry points go through
 * that check and use getCallback, whose buttons write the current time back, restarting the
 * interval. The reminder entry point skips the interval and uses the caller's listener instead.
 */
package com.obrovan.jshulib.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.widget.dialogs.MarginDialog
import com.sybevik.jianshu.common.widget.dialogs.MarginDialog.ConfirmListener
import com.obrovan.jshulib.R
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.ScreenUtils

/**
 * 通知检查工具
 */
object NotificationAreEnabledDialogUtil {
    /**
     * Both buttons store the current time, so either choice hides the general and audio prompts
     * for another INTERVAL. The positive branch casts the context to Activity, so callers must
     * pass an Activity.
     */
    private fun getCallback(context: Context?): MarginDialog.ConfirmListener {
        return object : MarginDialog.ConfirmListener {
            override fun onPositiveClicked() {
                context?.let {
                    DeviceUiUtils.openAppDetailSettingsForResult(context as Activity)

                    // This is written after settings are opened, so even a user who goes there but
                    // leaves notifications off is not prompted again before the interval ends.
                    AppPreferences.setLong(
                        "areNotificationsEnabled",
                        System.currentTimeMillis()
                    )
                    EventTracker.trackEventAndLog(it, "click_open_notification")
                }
            }

            override fun onNegativeClicked() {
                AppPreferences.setLong(
                    "areNotificationsEnabled",
                    System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * Example: a time stored at t and a check at t + 9 days gives 777,600,000 < 864,000,000, so
     * false; at t + 10 days it gives true.
     */
    private fun shouldDisplayDialog(context: Context): Boolean {
        val areEnabled = ScreenUtils.isNotificationEnabled()
        // This is tracked before the early return, so every check is logged, whether notifications
        // are on or off.
        EventTracker.trackContextListEvent(context, "check_notification_result",
                EventTracker.toStringList("result"), EventTracker.toList(if(areEnabled) "开启" else "未开启"))

        if (areEnabled) {
            return false
        }

        // A stored value of 0 is treated as never recorded, so the first check with notifications
        // off returns true.
        val lastTime = AppPreferences.getLong2(
            "areNotificationsEnabled"
        )
        val cur = System.currentTimeMillis()


        return lastTime == 0L || cur - lastTime >= INTERVAL
    }




    fun checkNotificationAreEnabledDialog(context: Context?) {
        context?.let {
            // Any Throwable thrown while checking, building or showing the dialog is swallowed
            // silently.
            try {
                if (!shouldDisplayDialog(it)) {
                    return
                }
                // The flag is cleared right after showing, so after one showing, later calls stop
                // here until the flag is set true again.
                if (!AppPreferences.isShowNot(it)) {
                    return
                }
                val dialog = NotificationAreEnabledDialog(it, R.layout.dialog_notification_are_enabled)
                dialog.setCallback(getCallback(it))
                dialog.show()

                AppPreferences.setShowNot(it, false)
            } catch (th: Throwable) {
            }
        }
    }


    /**
     * This works like the general check but has no isShowNot gate, so it may prompt again each
     * time the interval passes.
     */
    fun checkAudioNotificationAreEnabled(context: Context?) {
        context?.let {
            try {
                if (!shouldDisplayDialog(it)) {
                    return
                }
                val dialog = NotificationAreEnabledDialog(it, R.layout.dialog_audio_notification_are_enabled)
                dialog.setCallback(getCallback(it))
                dialog.show()
            } catch (exception: Throwable) {
            }
        }
    }

    /**
     * This path ignores the stored time and interval, and it writes no timestamp unless the
     * caller's listener does. Errors are only logged.
     */
    fun checkReminderNotificationAreEnabled(context: Context?, listener: ConfirmListener) {
        try {
            context?.let {
                if (ScreenUtils.isNotificationEnabled()) {
                    return
                }
                val dialog = CheckInsNotificationAreEnabledDialog(it, R.layout.dialog_notification_are_enabled)
                dialog.setCallback(listener)
                dialog.show()
            }
        } catch (exception: Throwable) {
            LogUtil.logVerbose("error", " " + exception.message)
        }
    }


    /**
     * The layout is set in onCreate, so setCallback must come before show. The layout must contain
     * tv_confirm_charge and tv_cancel. Because the dialog cannot be canceled, it closes only
     * through these buttons, each of which notifies the listener and then dismisses.
     */
    class NotificationAreEnabledDialog(context: Context, private var layoutResID: Int)
        : MarginDialog(context) {
        private var mListener: ConfirmListener? = null

        fun setCallback(listener: ConfirmListener) {
            mListener = listener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(layoutResID)
            setCancelable(false)

            findViewById<TextView>(R.id.tv_confirm_charge).setOnClickListener {
                mListener?.onPositiveClicked()
                dismiss()
            }

            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                mListener?.onNegativeClicked()
                dismiss()
            }
        }
    }


    /**
     * This behaves like NotificationAreEnabledDialog, and its layout must also contain tv_like,
     * tv_reward, tv_choice and view_flag, which are hidden here.
     */
    class CheckInsNotificationAreEnabledDialog(val mContext: Context,
            private var layoutResID: Int) : MarginDialog(mContext) {
        private var mListener: ConfirmListener? = null

        fun setCallback(listener: ConfirmListener) {
            mListener = listener
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(layoutResID)
            setCancelable(false)
            findViewById<TextView>(R.id.tv_like).visibility = View.GONE
            findViewById<TextView>(R.id.tv_reward).visibility = View.GONE
            findViewById<TextView>(R.id.tv_choice).visibility = View.GONE
            findViewById<View>(R.id.view_flag).visibility = View.GONE


            findViewById<TextView>(R.id.tv_confirm_charge).setOnClickListener {
                mListener?.onPositiveClicked()
                dismiss()
            }

            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                mListener?.onNegativeClicked()
                dismiss()
            }
        }
    }

    /**
     * 检查时间间隔: 10天
     */
    private const val INTERVAL = 10 * 24 * 3600 * 1000
}
