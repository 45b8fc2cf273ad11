/*
 * Tells the base operator manager which operators the flow cover screen uses: title bar, edit and
 * preview. Each is built with the manager's activity and keyed by a string constant.
 */
package com.obrovan.wireless.editor.flowcover

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.operator.BaseOperator
import com.sybevik.jianshu.common.widget.operator.BaseOperatorManager
import com.sybevik.jianshu.core.http.models.FlowTypeInofModel
import com.obrovan.wireless.editor.flowcover.operator.FlowCoverEditOperator
import com.obrovan.wireless.editor.flowcover.operator.FlowCoverPreviewOperator
import com.obrovan.wireless.editor.flowcover.operator.FlowCoverTitleBarOperator

class FlowCoverOperatorManager(activity: BaseJianShuActivity?) :
    BaseOperatorManager<FlowTypeInofModel>(activity) {

    companion object {
        /**
         * Each key spells its operator's class name. A repeated key in the map would replace the
         * earlier operator.
         */
        const val CONST_OPERATOR_TITLEBAR = "FlowCoverTitleBarOperator"
        const val CONST_OPERATOR_EDIT = "FlowCoverEditOperator"
        const val CONST_OPERATOR_PREVIEW = "FlowCoverPreviewOperator"
    }

    override fun getOperatorMap(): HashMap<String, BaseOperator<FlowTypeInofModel>> {
        // Builds a new HashMap on every call, so each call also creates new operator instances.
        return hashMapOf<String, BaseOperator<FlowTypeInofModel>>().apply {
            put(CONST_OPERATOR_TITLEBAR, FlowCoverTitleBarOperator(mActivity))
            put(CONST_OPERATOR_EDIT, FlowCoverEditOperator(mActivity))
            put(CONST_OPERATOR_PREVIEW, FlowCoverPreviewOperator(mActivity))
        }
    }
}
