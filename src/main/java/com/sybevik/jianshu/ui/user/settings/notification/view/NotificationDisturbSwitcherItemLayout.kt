/*
 * Settings layout for the do-not-disturb window. After inflation it binds a switch and two time
 * rows to values stored through `SettingsUtil`, and seeds default hours the first time. Turning
 * the switch stores the flag, shows or hides both time rows, and then either syncs the push time
 * or turns push off. Tapping a time row opens a slide picker. The chosen time is stored, shown on
 * the row, and uploaded together with the stored value for the other end of the window.
 */
package com.sybevik.jianshu.ui.user.settings.notification.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.ui.push.HarukiPushManager
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.widget.slidetimepicker.SlideDayTimeListener
import com.sybevik.jianshu.widget.slidetimepicker.SlideDayTimePicker
import com.obrovan.haruki.R
import jianshu.foundation.util.DeviceRomUtil
import jianshu.foundation.util.SettingsUtil
import kotlin.jvm.JvmOverloads

class NotificationDisturbSwitcherItemLayout @JvmOverloads constructor(
        mContext: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0) : BaseSettingLinearLayout(mContext, attrs, defStyle) {

    private var mIsMIUIROM = DeviceRomUtil.MiuiRom.isMiui()

    /**
     * Must run after inflation, because it looks up child rows by id. The switch's initial state
     * is applied before its listener is attached.
     */
    private fun initViewAction() {
        val disturbView = findViewById<CommonSettingItemView>(R.id.notification_disturb)
        var isNoBother = SettingsUtil.isNoBother(mContext)
        disturbView.setRightSwitcherEnable(isNoBother)
        switchDisturbTimeVisibiity(isNoBother)
        disturbView.setOnSwitchListener { b ->
            if (b) {
                SettingsUtil.setNoBother(mContext, true)
                HarukiPushManager.syncPushTime(mContext)

            } else {
                SettingsUtil.setNoBother(mContext, false)
                HarukiPushManager.turnOffPush(mContext)
            }
            switchDisturbTimeVisibiity(b)
        }
        // Defaults are written before the time rows read their values, so the first display
        // already shows the default window.
        setDefaultStartAndEndTimeIfNecessary()
        val startTimeView = findViewById<CommonSettingItemView>(R.id.notication_disturb_starttime)

        val currentStartHour = SettingsUtil.getForbidStartHour(mContext)
        val currentStartMin = SettingsUtil.getForbidStartMinute(mContext)
        startTimeView.setRightText(formatTime(currentStartHour, currentStartMin))
        // Reads the stored values again on each click rather than using the ones captured above,
        // because an earlier pick may have changed them.
        startTimeView.setOnClickListener {
            showPicker(SettingsUtil.getForbidStartHour(mContext), SettingsUtil.getForbidStartMinute(mContext), true)
        }

        val endtimeView = findViewById<CommonSettingItemView>(R.id.notication_disturb_endtime)
        val currentEndHour = SettingsUtil.getForbidEndHour(mContext)
        val currentEndMin = SettingsUtil.getForbidEndMinute(mContext)
        endtimeView.setRightText(formatTime(currentEndHour, currentEndMin))
        endtimeView.setOnClickListener {
            showPicker(SettingsUtil.getForbidEndHour(mContext), SettingsUtil.getForbidEndMinute(mContext), false)
        }

    }

    /**
     * A negative start hour counts as not set. In that case the start hour becomes 22 and the end
     * hour 6, and the stored minutes are left as they are. The end hour is written only in this
     * case.
     */
    private fun setDefaultStartAndEndTimeIfNecessary() {
        val startHour = SettingsUtil.getForbidStartHour(mContext)
        if (startHour < 0) {
            //默认免打扰时间是晚上10点到次日的早上6点
            SettingsUtil.setForbidStartHour(mContext, 22)
            SettingsUtil.setForbidEndHour(mContext, 6)//默认免打扰时间区间是10pm-次日6早
        }
    }

    /**
     * Picks a Chinese time-of-day prefix from the 24-hour value, then writes a 12-hour clock with
     * zero padding. For example, 22:05 gives "晚上10:05", 12:30 gives "中午12:30" and 0:07 gives
     * "凌晨00:07". An hour outside 0..23 gets no prefix.
     */
    private fun formatTime(hour: Int, min: Int): String {
        val sb = StringBuilder()
        if (hour in 0..5) {
            sb.append("凌晨")
        } else if (hour in 6..11) {
            sb.append("早上")
        } else if (hour == 12) {
            sb.append("中午")
        } else if (hour in 13..17) {
            sb.append("下午")
        } else if (hour in 18..23) {
            sb.append("晚上")
        }
        val h = if (hour > 12) hour - 12 else hour
        if (h < 10) {
            sb.append("0")
        }
        sb.append(h)
        sb.append(":")
        if (min < 10) {
            sb.append("0")
        }
        sb.append(min)
        return sb.toString()
    }


    /**
     * `isStart` selects the row and the pair of settings to update. After storing the pick, the
     * other end is read back from storage so that the full start and end window is uploaded.
     */
    fun showPicker(startHour: Int, startMin: Int, isStart: Boolean) {
        showTimePicker(startHour, startMin, isStart, object : SlideDayTimeListener {
            override fun onDayTimeSet(day: Int, hour: Int, minute: Int) {
                findViewById<CommonSettingItemView>(if (isStart) R.id.notication_disturb_starttime else R.id.notication_disturb_endtime).setRightText(formatTime(hour, minute))
                if (isStart) {
                    SettingsUtil.setForbidStartHour(mContext, hour)
                    SettingsUtil.setForbidStartMinute(mContext, minute)

                    val end = SettingsUtil.getForbidEndHour(mContext)
                    val endMinute = SettingsUtil.getForbidEndMinute(mContext)
                    HarukiPushManager.uploadPushTime(mContext, hour, minute, end, endMinute)

                } else {
                    SettingsUtil.setForbidEndHour(mContext, hour)
                    SettingsUtil.setForbidEndMinute(mContext, minute)

                    val start = SettingsUtil.getForbidStartHour(mContext)
                    val startMinute = SettingsUtil.getForbidStartMinute(mContext)

                    HarukiPushManager.uploadPushTime(mContext, start, startMinute, hour, minute)
                }
            }
        })
    }

    /**
     * The initial day is fixed at 1, and the day returned by the picker is not used by
     * `showPicker`. `mContext` must be a FragmentActivity for the fragment manager. Theme 2 is
     * passed for the night theme and 1 otherwise.
     */
    private fun showTimePicker(startHour: Int, startMin: Int, isStart: Boolean, listener: SlideDayTimeListener) {
        val isNightTheme = when (ThemeManager.getTheme()) {
            ThemeManager.THEME.NIGHT -> true
            else -> false
        }
        SlideDayTimePicker.Builder((mContext as FragmentActivity).supportFragmentManager)
                .setListener(listener)
                .setInitialDay(1).setInitialHour(startHour)
                .setInitialMinute(startMin)
                .setTitle(if (isStart) "开始时间" else "结束时间")
                .setCustomTheme(if (isNightTheme) 2 else 1)
                .build()
                .show()
    }

    /**
     * Both time rows are shown together only while do-not-disturb is on.
     */
    private fun switchDisturbTimeVisibiity(b: Boolean) {
        findViewById<CommonSettingItemView>(R.id.notication_disturb_starttime).visibility = if (b) View.VISIBLE else View.GONE
        findViewById<CommonSettingItemView>(R.id.notication_disturb_endtime).visibility = if (!b) View.GONE else View.VISIBLE
    }


    /**
     * Returns a new empty list, so this layout contributes no views here.
     */
    override fun getItemsWhenLogout(): List<View> {
        return ArrayList()
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList()
    }

    /**
     * Child views exist only after inflation finishes, so binding is done here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
        //nothing to do here
    }

}
