/*
 * Account settings section with two rows, one for editing the profile and one for account
 * security. It declares no rows to hide, so the base class removes nothing at inflation, and it
 * adds no extra theming. After the base inflation step it wires click listeners. Each listener
 * opens its screen for result when the user is logged in, or triggers the login route otherwise.
 */
package com.sybevik.jianshu.ui.user.settings.main.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.sybevik.jianshu.common.base.theme.ThemeBinding
import com.sybevik.jianshu.common.view.setting.CommonSettingItemView
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.AccountSecurityActivity
import com.sybevik.jianshu.ui.user.settings.edituserinfo.activity.EditUserInfoActivityNew
import com.obrovan.haruki.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

import java.util.ArrayList

class SettingAccountSecurityItemLayout @JvmOverloads constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingLinearLayout(context, attributes, defStyleAttr) {

    override fun getItemsWhenLogout(): List<View> {
        return ArrayList<View>()
    }

    override fun getUnSatisfiedItems(): List<View> {
        return ArrayList<View>()
    }

    override fun updateExtraThemeView(viewBuilder: ThemeBinding.Builder?) = Unit

    override fun onFinishInflate() {
        // The base pass must run first; here it leaves both rows in place because both lists are
        // empty.
        super.onFinishInflate()
        initViewFunction()
    }

    private fun initViewFunction() {
        findViewById<CommonSettingItemView>(R.id.common_edit_info).setOnClickListener {
            if (isLoginStatus) {
                EditUserInfoActivityNew.launchForResult(mContext as Activity)
            }
            // Click tracking runs whether or not the screen was opened.
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<CommonSettingItemView>(R.id.account_security_info).setOnClickListener {
            if (isLoginStatus) {
                AccountSecurityActivity.launchForResult(mContext as Activity)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
