/*
 * Builds the operators for a post edit screen, typed on GroupInfoResp rather than a post response,
 * each given the manager's mActivity and stored under one of the companion string keys.
 */
package com.obrovan.wireless.post

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager
import com.sybevik.jianshu.core.http.models.GroupInfoResp
import com.obrovan.wireless.post.operator.PostEditBottomActionOperator
import com.obrovan.wireless.post.operator.PostEditContentOperator
import com.obrovan.wireless.post.operator.PostEditImageLocationOperator

class PostEditOperatorManager(activity: BaseJianShuActivity?) : BaseOperatorManager<GroupInfoResp>(activity) {

    /**
     * Each call returns a fresh map with fresh operators, and the keys must stay distinct, since a
     * second put with an equal key would replace the first operator.
     */
    override fun getOperatorMap(): HashMap<String, BaseOperator<GroupInfoResp>> {
        return HashMap<String, BaseOperator<GroupInfoResp>>().apply {
            put(CONST_OPERATOR_IAMGE_LOCATION, PostEditImageLocationOperator(mActivity))
            put(CONST_OPERATOR_BOTTOM_ACTION, PostEditBottomActionOperator(mActivity))
            put(CONST_OPERATOR_CONTNET, PostEditContentOperator(mActivity))
        }
    }

    /**
     * The map is keyed by these string values, so lookups must use the same constants.
     */
    companion object {
        //Image Location
        const val CONST_OPERATOR_IAMGE_LOCATION = "PostEditImageLocationOperator"

        //Bottom Action
        const val CONST_OPERATOR_BOTTOM_ACTION = "PostEditBottomActionOperator"

        //Content List
        const val CONST_OPERATOR_CONTNET = "PostEditContentOperator"
    }
}
