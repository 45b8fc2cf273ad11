/*
 * Holds a merchandise title, description and its list of payment price options.
 */
package com.sybevik.jianshu.core.http.models

data class MerchandisesInfo(
    var title: String? = "",
    var desc: String? = "",
    var payment_prices: List<MerchandisesPriceModel>? = ArrayList()
)
