package com.sybevik.jianshu.ui.user.settings.main.activity

import android.app.Activity
import android.content.Intent
import com.sybevik.jianshu.common.base.adapter.BaseRecyclerAdapter
import com.sybevik.jianshu.ui.user.settings.main.adapter.SettingAdapter

/**
 * 设置页面：账号与安全、通用、推送、其他与退出登录几组设置
 */
class SettingActiivtyNew : BaseSettingActiivty() {

    override fun getPageTitle(): String = CONST_TITLE

    override fun createAdapter(): BaseRecyclerAdapter<Any> = SettingAdapter(this)

    companion object {
        const val CONST_TITLE = "设置"

        /**
         * The caller receives this screen's result in its onActivityResult under request code
         * 2004, as with the older settings screen.
         */
        const val REQUEST_CODE_SETTING = 2004

        fun launchForResult(activity: Activity) {
            activity.startActivityForResult(Intent(activity, SettingActiivtyNew::class.java), REQUEST_CODE_SETTING)
        }
    }
}
