package com.sybevik.jianshu.ui.user.usertab

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import com.sybevik.jianshu.common.base.activity.BaseActivity
import com.sybevik.jianshu.common.base.dialog.listener.ConfirmDialogListener
import com.sybevik.jianshu.common.util.DraftUtil
import com.sybevik.jianshu.common.util.ShortcutHelper
import com.sybevik.jianshu.common.widget.support.SwitchCompatButton
import com.obrovan.haruki.R
import com.obrovan.jshulib.dialog.PermissionDialogs
import java.util.Calendar
import jianshu.foundation.util.DeviceUtil
import jianshu.foundation.util.Logger

/**
 * Lets the user turn a daily check-in reminder on or off and choose its time. Both are kept in
 * DraftUtil under is_open_check_in_time, check_in_time_hour and check_in_time_minute, and the time
 * defaults to 12:00. The switch goes through setTimerEnabled, which stores the flag and then
 * either schedules or cancels an AlarmManager alarm. The time picker stores the new time and
 * schedules again. Every alarm fires CheckInBroadcastReceiver through a PendingIntent that
 * createReminderIntent builds the same way each time.
 */
class CheckInReminderActivity : BaseActivity(), View.OnClickListener {
    companion object LAUNCHER {
        /**
         * No extras are passed, so the screen rebuilds all of its state from the stored
         * preferences.
         */
        fun start(context: Context) {
            context.run {
                val intent = Intent(this, CheckInReminderActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sign_reminder)
        findViewById<TextView>(com.sybevik.jianshu.R.id.titlebar_navigation_title).text = getString(R.string.daily_check_in_reminding)
        findViewById<TextView>(R.id.tv_time).setOnClickListener(this)
        findViewById<View>(com.sybevik.jianshu.R.id.titlebar_navigation).setOnClickListener(this)
        // The flag defaults to false, so the reminder stays off until the user turns it on.
        val isOpenCheckInReminder = DraftUtil.getBoolean(this,
                "is_open_check_in_time", false)
        findViewById<SwitchCompatButton>(R.id.switch_timer).setIsChecked(isOpenCheckInReminder)
        findViewById<SwitchCompatButton>(R.id.switch_timer).setOnCheckedChangeListener(object :
                CompoundButton.OnCheckedChangeListener {
            // When the switch is turned on, the permission dialog is shown, but the flag is still
            // stored and the alarm scheduled right away; cancelling that dialog only unchecks the
            // switch afterwards.
            override fun onCheckedChanged(buttonView: CompoundButton?, isOpen: Boolean) {
                //开启
                if (isOpen) {
                    showPermissionDialog()
                }
                setTimerEnabled(isOpen)
                updateReminderVisibility(isOpen)
            }

        })
        updateReminderVisibility(isOpenCheckInReminder)
    }

    /**
     * Confirm opens the app's system settings and cancel unchecks the reminder switch.
     */
    private fun showPermissionDialog() {
        PermissionDialogs.show(this, object : ConfirmDialogListener {
            override fun onConfirm() {
                ShortcutHelper.openAppSettings(this@CheckInReminderActivity)
            }

            override fun onCancel() {
                findViewById<SwitchCompatButton>(R.id.switch_timer).setIsChecked(false)
            }
        })
    }

    /**
     * The time text is refreshed only when the row becomes visible, and it is read from storage
     * rather than from the picker.
     */
    private fun updateReminderVisibility(isOpen: Boolean) {
        findViewById<RelativeLayout>(R.id.rl_reminder_time).setVisibility(if (isOpen)
            View.VISIBLE else View.GONE)
        if (isOpen) {
            var oldNotificationTimeHour =  DraftUtil.getInt(this,
                    "check_in_time_hour", 12)
            var oldNotificationTimeMinute = DraftUtil.getInt(this,
                    "check_in_time_minute", 0)
            Logger.debug(TAG, "old hou is :" + oldNotificationTimeHour + ",minute is " +
                    oldNotificationTimeMinute)
            updateTimeText(oldNotificationTimeHour, oldNotificationTimeMinute)
        }
    }

    /**
     * Builds a 12-hour label: for example 15:05 becomes "下午3:05", 12:00 becomes "下午12:00", and
     * 9:30 becomes "上午9:30". The minute is padded to two digits.
     */
    private fun updateTimeText(hour: Int, minute: Int) {
        var templateHour : String
        var templateMinute : String
        templateHour = if (hour >= 12){
            val tempHou = if (hour == 12) 12 else hour % 12
            "下午" +tempHou
        }else{
            "上午" + hour
        }
        templateMinute = if (minute < 10) "0"+minute else "" + minute
        findViewById<TextView>(R.id.tv_time).text = "$templateHour:$templateMinute"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            com.sybevik.jianshu.R.id.titlebar_navigation -> {
                finish()
            }
            R.id.tv_time -> {
                showTimePicker()
            }
        }
    }

    /**
     * Storing the flag first means the saved state follows the switch even if scheduling does not
     * take effect.
     */
    private fun setTimerEnabled(isOpen: Boolean) {
        DraftUtil.putBoolean(this, "is_open_check_in_time", isOpen)
        if (isOpen) {
            scheduleReminder(DraftUtil.getInt(this, "check_in_time_hour",
                    12), DraftUtil.getInt(this,
                    "check_in_time_minute", 0))
        } else {
            cancelReminder()
        }
    }


    /**
     * The picker starts at the stored time, or 12:00 if none is stored, and the false argument
     * selects the 12-hour view. A chosen time is saved, shown and scheduled in that order.
     */
    private fun showTimePicker() {
        var timePicker = TimePickerDialog(this, object :
                TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
                DraftUtil.putInt(this@CheckInReminderActivity,
                        "check_in_time_hour", hour)
                DraftUtil.putInt(this@CheckInReminderActivity,
                        "check_in_time_minute", minute)
                updateTimeText(hour, minute)
                scheduleReminder(hour, minute)
            }

        }, DraftUtil.getInt(this,
                "check_in_time_hour", 12), DraftUtil.getInt(this,
                "check_in_time_minute", 0), false)
        timePicker.show()
    }

    /**
     * Any earlier alarm is cancelled first, so the new time replaces the old one. The first
     * trigger is the chosen hour and minute of today plus one day (86400000 ms), and it then
     * repeats every day. For example, choosing 20:30 at 09:00 first fires tomorrow at 20:30, not
     * tonight.
     */
    private fun scheduleReminder(hour: Int, minute: Int) {
        cancelReminder()
        val pendingIntent = createReminderIntent()
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)
        var alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis + 86400000L, pendingIntent)
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis + 86400000L, 86400000L, pendingIntent)
    }

    /**
     * This works because createReminderIntent yields a PendingIntent that matches the one the
     * alarm was set with.
     */
    private fun cancelReminder() {
        val pendingIntent = createReminderIntent()
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Request code 0, the flags and the "alarm" action are the same on every call, so
     * scheduleReminder and cancelReminder refer to the same alarm. The action is also what
     * CheckInBroadcastReceiver checks for.
     */
    private fun createReminderIntent(): PendingIntent {
        val intent = Intent(this, CheckInBroadcastReceiver::class.java)
        intent.action = "alarm"
        return PendingIntent.getBroadcast(this, 0, intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the result for request code 2001 comes back, the switch is unchecked if
        // notifications are still disabled.
        if (2001 == requestCode) {
            //判断是否有权限
            val hasPermission = DeviceUtil.isNotificationEnabled()
            if (!hasPermission) {
                findViewById<SwitchCompatButton>(R.id.switch_timer).setIsChecked(false)
            }
        }
    }

}
