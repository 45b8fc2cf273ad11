/*
 * Serializable holder of a function name, callback id and product arguments: slug, description and
 * a list of string price amounts.
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

data class JsbHitPaymentH5Obj(var func: String?, var callbackId: String? = "", var args: ProductInfo?) : Serializable {

    data class ProductInfo(
        var productSlug: String? = "",
        var amountList: List<PriceModel>?,
        var desc: String? = ""
    ) : Serializable

    data class PriceModel(var amount: String?): Serializable
}
