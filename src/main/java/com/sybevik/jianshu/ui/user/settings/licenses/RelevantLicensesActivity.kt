package com.sybevik.jianshu.ui.user.settings.licenses

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.haruki.R

/**
 * 开源许可：关于我们页面的"开源许可"一项打开，列出应用所用的开源库及其许可
 */
class RelevantLicensesActivity : BaseJianShuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithTitlebar(R.layout.activity_relevant_licenses)
        initView()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, RelevantLicensesActivity::class.java))
        }
    }
}
