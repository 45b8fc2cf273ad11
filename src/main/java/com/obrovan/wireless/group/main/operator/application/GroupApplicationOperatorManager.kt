/*
 * Assembles the operators of the group application screen. Each operator is built with the same
 * activity and stored under its key constant, and fromPage is passed only to the bottom operator.
 */
package com.obrovan.wireless.group.main.operator.application

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager

import java.util.HashMap

class GroupApplicationOperatorManager(activity: BaseJianShuActivity?, var fromPage: String?) : BaseOperatorManager<Any>(activity) {

    /**
     * Builds a new map on every call, so each call yields fresh operator instances.
     */
    override fun getOperatorMap(): HashMap<String, BaseOperator<Any>> {
        val operatorMap = HashMap<String, BaseOperator<Any>>()
        operatorMap[CONST_OPERATOR_TITLEBAR] = GroupApplicationTitleBarOperator(mActivity)
        operatorMap[CONST_OPERATOR_DESC_ACTION] = GroupApplicationDescActionOperator(mActivity)
        operatorMap[CONST_OPERATOR_BOTTOM] = GroupApplicationBottomOperator(mActivity, fromPage)
        return operatorMap
    }

    companion object {
        /**
         * These constants are the keys under which getOperatorMap stores each operator.
         */
        const val CONST_OPERATOR_TITLEBAR = "GroupApplicationTitleBarOperator"
        const val CONST_OPERATOR_DESC_ACTION = "GroupApplicationDescOperator"
        const val CONST_OPERATOR_BOTTOM = "GroupApplicationBottomOperator"
    }
}
