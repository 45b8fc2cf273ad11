/*
 * Binds two switches, voice and vibration, to their saved preferences in SettingsUtil. Each switch
 * starts from the stored value and writes the new value back on every toggle. On MIUI it also asks
 * SetAlarmManagerReceiver to refresh settings. onFinishInflate does the wiring, after the child
 * items exist.
 */
package com.sybevik.jianshu.ui.user.settings.notification.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.ui.push.xiaomi.SetAlarmManagerReceiver
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import jianshu.foundation.util.DeviceRomUtil
import jianshu.foundation.util.SettingsUtil
import com.obrovan.haruki.R

class NotificationRemindItemLayout @JvmOverloads constructor(mContext: Context, attributes: AttributeSet? = null,defStyleAttr : Int = 0) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    /**
     * Evaluated once at construction; later toggles reuse this value and do not check the ROM
     * again.
     */
    private var mIsMIUIROM = DeviceRomUtil.MiuiRom.isMiui()

    private fun initViewAction() {
        // The initial switch state is read before the listener is attached, so setting it here
        // does not write the preference back.
        findViewById<CommonSettingItemView>(R.id.remind_voice).let {
            it.setRightSwitcherEnable(SettingsUtil.isRemindByVoice(mContext))
            it.setOnSwitchListener { enable: Boolean ->
                SettingsUtil.setRemindByVoice(mContext, enable)
                // Only on MIUI, every change also requests a settings update through
                // SetAlarmManagerReceiver.
                if (mIsMIUIROM) {
                    SetAlarmManagerReceiver.requestSettingsUpdate(mContext)
                }
            }
        }
        // Same pattern as the voice switch, but backed by the shake preference.
        findViewById<CommonSettingItemView>(R.id.remind_vibration).let {
            it.setRightSwitcherEnable(SettingsUtil.isRemindByShake(mContext))
            it.setOnSwitchListener { enable: Boolean ->
                SettingsUtil.setRemindByShake(mContext, enable)
                if (mIsMIUIROM) {
                    SetAlarmManagerReceiver.requestSettingsUpdate(mContext)
                }
            }
        }
    }

    /**
     * This group contributes no views to hide on logout or to mark as unsatisfied.
     */
    override fun getItemsWhenLogout(): MutableList<View> = mutableListOf()

    override fun getUnSatisfiedItems(): MutableList<View> = mutableListOf()

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
    }
}
