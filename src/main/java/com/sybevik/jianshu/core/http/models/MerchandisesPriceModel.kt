/*
 * Describes one payment price option, where amount_type tells which of the two companion amount
 * kinds the amount string uses.
 */
package com.sybevik.jianshu.core.http.models

/**
 * 商品价格详情
 */
data class MerchandisesPriceModel(
    var slug: String? = "",
    var title: String? = "",
    var subtitle: String? = "",
    var desc: String? = "",
    var first_time: Boolean? = false,

    var amount_type: Int = CONST_AMOUNT_TYPE_CASH,

    var amount: String? = ""
) {
    /**
     * These are the values for amount_type, and cash is the default.
     */
    companion object {
        const val CONST_AMOUNT_TYPE_CASH = 1
        const val CONST_AMOUNT_TYPE_JSB = 2
    }
}
