/*
 * Creates the four operators that make up the user tab and registers each under a fixed string
 * key. Operators reach one another through these keys, as the description operator does to find
 * the ad operator.
 */
package com.sybevik.jianshu.ui.user.usertab.operator

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager
import java.util.HashMap

class UserFragmentOperatorManager(activity: BaseJianShuActivity?) : BaseOperatorManager<Any>(activity) {

    companion object {
        const val CONST_OPERATOR_TITLEBAR = "UserFragmentTitleBarOperator"
        const val CONST_OPERATOR_DESC_ACTION = "UserFragmentDescOperator"
        const val CONST_OPERATOR_AD = "UserFragmentADOperator"
        const val CONST_OPERATOR_ANIMATION = "UserFragmentAnimationOperator"
    }

    var activity = activity


    /**
     * Builds a new map with new operator instances on every call, all sharing the same activity.
     */
    override fun getOperatorMap(): HashMap<String, BaseOperator<Any>> {
        return hashMapOf<String, BaseOperator<Any>>().also {
            it[CONST_OPERATOR_TITLEBAR] = UserFragmentTitleBarOperator(activity)
            it[CONST_OPERATOR_DESC_ACTION] = UserFragmentDescOperator(activity)
            it[CONST_OPERATOR_AD] = UserFragmentADOperator(activity)
            it[CONST_OPERATOR_ANIMATION] = UserFragmentAnimationOperator(activity)
        }
    }
}
