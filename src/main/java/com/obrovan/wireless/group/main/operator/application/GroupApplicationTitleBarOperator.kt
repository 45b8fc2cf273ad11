/*
 * Sets this page's toolbar as the support action bar and makes its submit button delegate sending
 * to the bottom operator.
 */
package com.obrovan.wireless.group.main.operator.application

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.obrovan.group.R

class GroupApplicationTitleBarOperator(mParentActivity: BaseJianShuActivity?) : BaseOperator<Any>(mParentActivity) {

    override fun initOperator(data: Any?) {
        mActivity?.apply {
            setSupportActionBar(findViewById<View>(R.id.group_application_page_toolbar) as? Toolbar)
            // 点击提交时交给底部操作器发送
            findViewById<View>(R.id.tv_toolbar_submit).setOnClickListener {
                (mManager?.mOperatorMap?.get("GroupApplicationBottomOperator") as? GroupApplicationBottomOperator)?.apply {
                    sendSubmit()
                }
            }
        }
    }

    override fun clear() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }
}
