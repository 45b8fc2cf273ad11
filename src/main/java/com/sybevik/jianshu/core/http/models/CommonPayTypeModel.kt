/*
 * One selectable payment option row with label, text, amount string, type code, slug and selection
 * state.
 */
package com.sybevik.jianshu.core.http.models

class CommonPayTypeModel {
    var labelText: String = ""
    var labelLocation: Int = CONST_LOCATION_FRONT
    var payText: String = "支付方式"
    var payAmount: String = "0.0"
    /**
     * 2001 equals CommonPayingModel.COST_PAY_TYPE_CASH.
     */
    var payType: Int = 2001
    var paySlug: String? = ""
    var isSlected: Boolean = false

    companion object {
        const val CONST_LOCATION_FRONT = 1001
        const val CONST_LOCATION_BEHIND = 1002
    }
}
