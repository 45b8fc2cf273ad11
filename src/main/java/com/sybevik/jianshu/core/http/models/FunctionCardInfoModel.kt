/*
 * Response model for one card, with name, type, amount and product fields.
 */
package com.sybevik.jianshu.core.http.models

class FunctionCardInfoModel : ResponseBean() {
    var name: String? = ""
    var card_type: String? = ""
    var amount: Long = 0
    var jsb_amount: String? = ""
    var product_slug: String? = ""
}
