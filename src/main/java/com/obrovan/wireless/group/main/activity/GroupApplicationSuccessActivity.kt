/*
 * Shows the confirmation page after an application is submitted, inflating its layout and
 * installing the layout's toolbar as the action bar.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.group.R

class GroupApplicationSuccessActivity : BaseJianShuActivity() {

    companion object {
        /**
         * A null context makes this a no-op. The page name is put in the "POST_FROM_PAGE" extra.
         */
        fun launch(context: Context?, fromPage: String = "其他") {
            context?.let {
                val intent = Intent(it, GroupApplicationSuccessActivity::class.java).apply {
                    putExtra("POST_FROM_PAGE", fromPage)
                }
                it.startActivity(intent)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_application_success)
        setToolbar()
    }
    private fun setToolbar() {
        // as? yields null if the view is missing or is not a Toolbar, and that null is what
        // reaches setSupportActionBar.
        val toolbar = findViewById<View>(R.id.group_application_success_page_toolbar) as? Toolbar
        setSupportActionBar(toolbar)
    }


}
