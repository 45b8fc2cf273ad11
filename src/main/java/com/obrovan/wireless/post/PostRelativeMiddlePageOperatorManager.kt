/*
 * Builds the operators for a page related to a post, using the same PostDetailResp type as the
 * detail screen but only two operators, a title bar and a content one, keyed by the companion
 * constants.
 */
package com.obrovan.wireless.post

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager
import com.sybevik.jianshu.core.http.models.PostDetailResp
import com.obrovan.wireless.post.operator.PostRelativeMiddlePageContentOperator
import com.obrovan.wireless.post.operator.PostRelativeMiddlePageTitleBarOperator

class PostRelativeMiddlePageOperatorManager(activity: BaseJianShuActivity?) : BaseOperatorManager<PostDetailResp>(activity) {

    /**
     * Returns a fresh map with new operator instances on every call, each built with the inherited
     * mActivity.
     */
    override fun getOperatorMap(): HashMap<String, BaseOperator<PostDetailResp>> {
        return HashMap<String, BaseOperator<PostDetailResp>>().apply {
            put(CONST_OPERATOR_TITLEBAR, PostRelativeMiddlePageTitleBarOperator(mActivity))
            put(CONST_OPERATOR_CONTENT, PostRelativeMiddlePageContentOperator(mActivity))
        }
    }

    companion object {
        //Title Bar
        const val CONST_OPERATOR_TITLEBAR = "PostRelativeMiddlePageTitleOperator"

        //Content List
        const val CONST_OPERATOR_CONTENT = "PostRelativeMiddlePageContentOperator"
    }
}
