package com.obrovan.wireless.group.home.operator

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager

class GroupCenterPathOperatorManager(var activity: BaseJianShuActivity?) : BaseOperatorManager<Any>(activity) {
    companion object {
        const val CONST_OPERATOR_RECOMMENED_GROUP = "GroupCenterPathRecommendGroupOperator" // 推荐群
        const val CONST_OPERATOR_JOINED_GROUP = "GroupCenterPathJoinedGroup" // 我加入的群
    }

    override fun getOperatorMap(): HashMap<String, BaseOperator<Any>> {
        val map: HashMap<String, BaseOperator<Any>> = HashMap()
        map[CONST_OPERATOR_RECOMMENED_GROUP] = GroupCenterPathRecommendGroupOperator(activity) as BaseOperator<Any>
        map[CONST_OPERATOR_JOINED_GROUP] = GroupCenterPathJoinedGroupOperator(activity) as BaseOperator<Any>
        return map
    }


}
