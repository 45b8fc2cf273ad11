/*
 * Data class, so equals, hashCode and copy use all six nullable order fields.
 */
package com.sybevik.jianshu.core.http.models.pay

import java.io.Serializable

data class BeiOrderModel(
        var guid: String?
        , var app_desc: String?
        , var subject: String?
        , var amount: Long?
        , var paid: Boolean?
        , var expired: Long?
) : Serializable
