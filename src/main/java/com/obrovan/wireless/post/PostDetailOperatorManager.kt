/*
 * Builds the set of UI operators for a post detail screen, each typed on PostDetailResp and
 * created with the manager's mActivity. The companion constants are the map keys, so a caller
 * looking up one operator should use those constants rather than a literal string.
 */
package com.obrovan.wireless.post

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.obrovan.wireless.post.operator.PostDetailBottomActionOperator
import com.obrovan.wireless.post.operator.PostDetailContentOperator
import com.obrovan.wireless.post.operator.PostDetailTitleBarOperator

class PostDetailOperatorManager(activity: BaseJianShuActivity?) : BaseOperatorManager<PostDetailResp>(activity) {

    /**
     * A new HashMap and new operator instances are made on every call, and because it is a HashMap
     * the put order below sets no iteration order.
     */
    override fun getOperatorMap(): HashMap<String, BaseOperator<PostDetailResp>> {
        return HashMap<String, BaseOperator<PostDetailResp>>().apply {
            put(CONST_OPERATOR_TITLEBAR, PostDetailTitleBarOperator(mActivity))
            put(CONST_OPERATOR_BOTTOM_ACTION, PostDetailBottomActionOperator(mActivity))
            put(CONST_OPERATOR_CONTNET, PostDetailContentOperator(mActivity))
        }
    }

    companion object {
        //Title Bar
        const val CONST_OPERATOR_TITLEBAR = "PostDetailTitleOperator"

        //Bottom Action
        const val CONST_OPERATOR_BOTTOM_ACTION = "PostDetailBottomActionOperator"

        //Content List
        const val CONST_OPERATOR_CONTNET = "PostDetailContentOperator"
    }
}
