/*
 * Builds the three operators of the group main page and stores them under string keys, passing
 * fromPage only to the content operator. The content operator looks up its manager's mOperatorMap
 * with CONST_OPERATOR_DESC_ACTION to reach joinGroup, so that key must match the one used here.
 */
package com.obrovan.wireless.group.main.operator

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager
import com.sybevik.jianshu.core.http.models.GroupInfoResp

class GroupMainOperatorManager(activity: BaseJianShuActivity?, var fromPage: String?) : BaseOperatorManager<GroupInfoResp>(activity) {
    companion object {
        const val CONST_OPERATOR_TITLEBAR = "GroupMainTitleBarOperator"
        const val CONST_OPERATOR_DESC_ACTION = "GroupMainDescActionOperator"
        const val CONST_OPERATOR_CONTNET = "GroupMainContentOperator"
    }
    /**
     * Each call creates new operator instances instead of reusing earlier ones.
     */
    override fun getOperatorMap(): HashMap<String, BaseOperator<GroupInfoResp>> {
        val refleshMap = HashMap<String, BaseOperator<GroupInfoResp>>()
        refleshMap[CONST_OPERATOR_TITLEBAR] = GroupMainTitleBarOperator(mActivity)
        refleshMap[CONST_OPERATOR_DESC_ACTION] = GroupMainDescActionOperator(mActivity)
        refleshMap[CONST_OPERATOR_CONTNET] = GroupMainContentOperator(mActivity, fromPage)
        return refleshMap
    }
}
