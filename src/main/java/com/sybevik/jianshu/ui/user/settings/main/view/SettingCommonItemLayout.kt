/*
 * Builds the general section of the settings screen: once inflated, it wires each setting row to
 * its action, such as switching image loading on the network, opening the blacklist, privacy or
 * reward screens, showing a font-size popup, adding a writing shortcut, or picking the default
 * editor. The editor row is labelled from the mode stored in SettingsUtil. The choice dialog
 * writes the picked mode back and relabels the row. For the base class, it reports no rows for the
 * logged-out state, and it reports the add-to-desktop row only when DeviceUiUtils.isSpecialRom()
 * is true.
 */
package com.sybevik.jianshu.ui.user.settings.main.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.sybevik.jianshu.R
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.glide.NetworkConnectChangedManager
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.ui.user.settings.blacklist.BlackListActivity
import com.sybevik.jianshu.ui.user.settings.privacy.PrivacyActivity
import com.sybevik.jianshu.ui.user.settings.rewardsetting.activity.RewardSettingActivityNew
import com.obrovan.jshulib.widget.FontSizePopup
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.SettingsUtil

import com.obrovan.haruki.R as HarukiR

class SettingCommonItemLayout @JvmOverloads constructor(
    mContext: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    /**
     * Index of the option selected in the writing-mode dialog: 0 is rich text and 1 is
     * Markdown, the same order as the options array. It is set to the stored mode each time the
     * dialog opens, and tapping an option changes it.
     */
    private var writeMode = 0
    /**
     * Holds the checkbox from the most recent shortcut reminder dialog. It stays null until that
     * dialog has been shown once.
     */
    var checkoutBoxReminder: AppCompatCheckBox? = null

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }

    override fun getItemsWhenLogout(): List<View> {
        return arrayListOf()
    }

    /**
     * The list holds the add-to-desktop row on a special ROM and is empty otherwise.
     */
    override fun getUnSatisfiedItems(): List<View> {
        val list = ArrayList<View>()
        findViewById<CommonSettingItemView>(HarukiR.id.common_add_indesk)
            .takeIf { DeviceUiUtils.isSpecialRom() }?.let { list.add(it) }
        return list
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Child rows exist only after inflation has finished, so the findViewById lookups in the
        // init steps must run here and not in the constructor.
        initViewFunction()
    }

    private fun initViewFunction() {
        initEditToolsAction()
        initAddToDesttopAction()
        initRewardAction()
        initFontSizeAction()
        initPrivacyAction()
        initBlackListAction()
        initLoadImgInNet()
    }

    private fun initLoadImgInNet() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_load_innet).apply {
            setRightSwitcherEnable(SettingsUtil.isImgLoadMode())
            // Saves the new image-loading mode before notifying the network manager, then records
            // the event with "1" for on and "0" for off.
            setOnSwitchListener { isChecked ->
                SettingsUtil.setImgLoadMode(isChecked)
                NetworkConnectChangedManager.getInstance().onImgLoadModeChanged(isChecked)
                EventTracker.trackEventWithParam(this@SettingCommonItemLayout.mContext, "enable_no_picture_mode", if (isChecked) "1" else "0")
            }
        }
    }

    private fun initBlackListAction() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_blacklist).setOnClickListener {
            // A tap does nothing while the user is not logged in.
            if (isLoginStatus) {
                BlackListActivity.start(mContext)
            }
        }
    }

    private fun initPrivacyAction() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_privacy).setOnClickListener {
            PrivacyActivity.start(mContext)
        }
    }

    private fun initFontSizeAction() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_word_size).setOnClickListener {
            // The cast requires this layout to be inflated with an Activity context; any other
            // Context throws ClassCastException on tap.
            FontSizePopup(mContext as Activity, this@SettingCommonItemLayout).show()
        }
    }

    private fun initRewardAction() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_reward).setOnClickListener {
            if (isLoginStatus) {
                RewardSettingActivityNew.launch(mContext)
            }
        }
    }

    private fun initAddToDesttopAction() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_add_indesk).setOnClickListener {
            createShortCut()
        }
    }

    private fun createShortCut() {
        // The reminder dialog appears only while the user has not opted out and the device is a
        // full-permission one. In every case, the shortcut request and tracking below run right
        // away, without waiting for the dialog.
        if (AppPreferences.isShowShortCutReminder(mContext) && DeviceUiUtils.isFullPermissionDevice()) {
            val message = mContext.getString(R.string.create_edit_shortcut_reminder)
            DialogUtils.showCustomViewDialog(
                mContext,
                mContext.getString(R.string.warm_prompt),
                R.layout.dialog_checkout,
                mContext.getString(R.string.goto_setting),
                mContext.getString(R.string.qu_xiao), {
                (it.findViewById<View>(R.id.tv_msg) as TextView).text = message
                // Ticking the box stores the reminder flag as false, so later taps skip the
                // dialog; unticking stores true again.
                checkoutBoxReminder = it.findViewById(R.id.checkbox)
                checkoutBoxReminder?.setOnCheckedChangeListener { buttonView, isChecked ->
                    AppPreferences.setShortCutReminder(mContext, !isChecked)
                }
            }, {
                val okBtn = it.getButton(DialogInterface.BUTTON_POSITIVE)
                okBtn.setOnClickListener { btnToSettings ->
                    try {
                        // Exceptions from opening the permission settings are caught and printed,
                        // so the click is still tracked afterwards.
                        DeviceUiUtils.openPermissionSettings(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(btnToSettings)
                }
            }, {

            })
        }
        //这个reminder是在创建“写文章”的短方式的
        BusinessBus.post(mContext, "editor/create_editor_short_cut")
        EventTracker.trackWriteShortcut(mContext, "设置里面点击添加")
    }

    private fun initEditToolsAction() {
        findViewById<CommonSettingItemView>(HarukiR.id.common_edit_tools).setOnClickListener {
            startDialogChooseWrittingMode()
        }
        // Labels the row from the stored mode as soon as the layout is set up, before any dialog
        // is opened.
        val writtingMode = SettingsUtil.getWrittingMode(mContext)
        bindDefaultEditor(writtingMode)
    }

    // 当前写作模式在选择框中的下标
    private fun getDefaultSelectedValue(): Int {
        // Any mode other than the two matched falls through and keeps index 0, rich text.
        var index = 0
        val writtingMode = SettingsUtil.getWrittingMode(mContext)
        when (writtingMode) {
            SettingsUtil.WRITTINGMODE.RICH_TEXT -> index = 0
            SettingsUtil.WRITTINGMODE.MARK_DOWN -> index = 1
        }
        return index
    }

    private fun startDialogChooseWrittingMode() {
        val ss = arrayOf(mContext.getString(HarukiR.string.rich_text), mContext.getString(HarukiR.string.mark_down))
        // Resetting writeMode here means that confirming without tapping an option saves the
        // stored mode again, not an earlier dialog's pick.
        writeMode = getDefaultSelectedValue()
        DialogUtils.showSingleChoiceDialog(
            mContext,
            mContext.getString(HarukiR.string.default_editor),
            ss,
            getDefaultSelectedValue(),
            mContext.getString(R.string.que_ding),
            mContext.getString(R.string.qu_xiao),
            { _, which -> writeMode = which },
            {
                // Runs on confirm. For example, tapping Markdown sets writeMode to 1, so the row
                // shows the Markdown label and MARK_DOWN is stored. After that comes a notice
                // about the change.
                when (writeMode) {
                    0 -> {
                        findViewById<CommonSettingItemView>(HarukiR.id.common_edit_tools).setRightText(mContext.getString(HarukiR.string.rich_text))
                        SettingsUtil.setWrittingMode(mContext, SettingsUtil.WRITTINGMODE.RICH_TEXT)
                    }
                    1 -> {
                        findViewById<CommonSettingItemView>(HarukiR.id.common_edit_tools).setRightText(mContext.getString(HarukiR.string.mark_down))
                        SettingsUtil.setWrittingMode(mContext, SettingsUtil.WRITTINGMODE.MARK_DOWN)
                    }
                }
                DialogUtils.showConfirmDialog(mContext, null, mContext.getString(HarukiR.string.after_change_write_mode), mContext.getString(R.string.i_know), null, null)
            }, {

        })
    }

    private fun bindDefaultEditor(writingMode: SettingsUtil.WRITTINGMODE) {
        // Stays empty, leaving the row's right text blank, if the mode matches neither branch.
        var leftText = ""
        when (writingMode) {
            SettingsUtil.WRITTINGMODE.RICH_TEXT -> leftText = mContext.getString(HarukiR.string.rich_text)
            SettingsUtil.WRITTINGMODE.MARK_DOWN -> leftText = mContext.getString(HarukiR.string.mark_down)
        }
        findViewById<CommonSettingItemView>(HarukiR.id.common_edit_tools).setRightText(leftText)
    }

}
