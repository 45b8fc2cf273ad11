/*
 * Wires the inflated item with id oppo_helper so that a tap shows the OPPO intro through
 * OppoIntroUtil in setting mode. Both list overrides return empty lists, so this group reports no
 * items for logout or unmet conditions.
 */
package com.sybevik.jianshu.ui.user.settings.notification.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.ui.user.settings.main.view.BaseSettingLinearLayout
import com.sybevik.jianshu.util.OppoIntroUtil
import com.obrovan.haruki.R
import jianshu.foundation.util.DeviceRomUtil

class NotificationOPPOHelperItemLayout @JvmOverloads constructor(mContext: Context, attributes : AttributeSet? = null,defStyleAttr : Int = 0) : BaseSettingLinearLayout(mContext, attributes, defStyleAttr) {

    private var mIsMIUIROM = DeviceRomUtil.MiuiRom.isMiui()

    private fun initViewAction() {
        // Runs from onFinishInflate, so the item must be declared in this layout's XML. The
        // context is cast to Activity, so the view must be inflated with an Activity context.
        findViewById<CommonSettingItemView>(R.id.oppo_helper).setOnClickListener {
            OppoIntroUtil.showIfNeeded(mContext as Activity, OppoIntroUtil.USE_TYPE.TYPE_SETTING)
        }
    }

    override fun getItemsWhenLogout(): MutableList<View> = mutableListOf()

    override fun getUnSatisfiedItems(): MutableList<View> = mutableListOf()

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViewAction()
    }

    override fun updateExtraThemeView(builder: ThemeBinding.Builder?) {
    }

}
