/*
 * Hosts the group application form, whose behavior lives in a GroupApplicationOperatorManager
 * created during onCreate. The entry page name passed to launch is read first and handed to the
 * manager, which then registers its operators. Activity results are forwarded to that manager.
 */
package com.obrovan.wireless.group.main.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.obrovan.group.R
import com.obrovan.wireless.group.main.operator.application.GroupApplicationOperatorManager

class GroupApplicationActivity : BaseJianShuActivity() {
    companion object {
        /**
         * Does nothing when context is null. The default fromPage matches the fallback that
         * initExtra uses.
         */
        fun launch(context: Context?, fromPage: String = "其他") {
            context?.let {
                val intent = Intent(it, GroupApplicationActivity::class.java).apply {
                    putExtra("POST_FROM_PAGE", fromPage)
                }
                it.startActivity(intent)
            }
        }
    }

    var mFromPage: String? = "其他"
    var mPostRelativeMiddlePageOperatorManager: GroupApplicationOperatorManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_application)
        // The extra must be read before initViews, since the manager receives mFromPage when it is
        // constructed.
        initExtra()
        initViews()
    }

    private fun initExtra() {
        intent.apply {
            mFromPage = getStringExtra("POST_FROM_PAGE") ?: "其他"
        }
    }

    private fun initViews() {
        val operatorManager = GroupApplicationOperatorManager(this, mFromPage)
        operatorManager.registerOperators()
        mPostRelativeMiddlePageOperatorManager = operatorManager
    }

    /**
     * Results are handed only to the operator manager, which is null until initViews has run.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mPostRelativeMiddlePageOperatorManager?.dispatchActivityResult(requestCode, resultCode, data)
    }

}
