/*
 * Settings row group for push options: once inflated it only wires the new-message row to open the
 * notification settings screen. The article row gets its click handler and its OPEN or CLOSE label
 * only when update() is called, with the label read from the stored main push switch. That same
 * article row is what getItemsWhenLogout hands back to the base class.
 */
package com.sybevik.jianshu.ui.user.settings.main.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.ui.user.settings.notification.activity.NotificationSettingActiivty
import com.sybevik.jianshu.ui.user.settings.pushsetting.activity.PushingSettingActivityNew
import com.obrovan.haruki.R
import jianshu.foundation.util.SettingsUtil

class SettingPushingItemLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(context, attrs, defStyleAttr) {

    override fun getUnSatisfiedItems(): List<View> {
        return arrayListOf()
    }

    override fun getItemsWhenLogout(): List<View> {
        val itemNightModel = findViewById<CommonSettingItemView>(R.id.pushing_article)
        return mutableListOf(itemNightModel)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    private fun initViewAction() {
        initNewMessagePushing()
    }


    private fun initArticlePushing() {
        val itemNoImageMode = findViewById<CommonSettingItemView>(R.id.pushing_article)
        itemNoImageMode.setOnClickListener {
            // launchForResult is given mContext cast to Activity, so this layout must be inflated
            // with an Activity context.
            PushingSettingActivityNew.launchForResult(mContext as Activity)
        }
        // The label is read once per call, so it only changes when update() runs again.
        itemNoImageMode.setRightText( if (SettingsUtil.isMainPushingSwitch(mContext)) OPEN else CLOSE )
    }


    private fun initNewMessagePushing() {
        val itemNoImageMode = findViewById<CommonSettingItemView>(R.id.pushing_newmessage)
        itemNoImageMode.setOnClickListener {
            NotificationSettingActiivty.launch(mContext)
        }
    }

    /**
     * Must be called for the article row to get its listener and label, since onFinishInflate does
     * not set them up; each call replaces the earlier listener rather than adding one.
     */
    fun update() {
        initArticlePushing()
    }

    companion object {
        const val OPEN = "已开启"
        const val CLOSE = "已关闭"

    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {

    }
}
