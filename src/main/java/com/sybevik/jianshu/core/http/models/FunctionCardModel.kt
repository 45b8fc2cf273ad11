/*
 * Response holding a nullable quantity, plus one card type constant.
 */
package com.sybevik.jianshu.core.http.models

class FunctionCardModel : ResponseBean() {
    // 数量
    var quantity: Int? = 0

    companion object {
        const val CONST_FUNCTION_CART_TYPE = "timing_publish"
    }
}
