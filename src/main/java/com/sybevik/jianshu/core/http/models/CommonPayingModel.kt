/*
 * Describes one purchase: title, pay type code, product slug, cash amount as Long, and display
 * strings.
 */
package com.sybevik.jianshu.core.http.models

class CommonPayingModel {
    var payingTypeTitle: String = "购买该功能权限 - 1次"
    /**
     * Defaults to COST_PAY_TYPE_CASH.
     */
    var payingType: Int = 2001
    var productSlug: String? = ""

    var cashAmount: Long = 0
    var payAmountText: String = ""
    var jsbAmount: String? = ""

    companion object {
        const val COST_PAY_TYPE_CASH = 2001
        const val COST_PAY_TYPE_SHELL = 2002
    }
}
