/*
 * Serializable bridge message carrying order info, with getters that turn a missing args object or
 * a null field into a fallback string.
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

data class CommonBeiPayH5Obj(var func: String?, var callbackId: String = "", var args: OrderInfo?) : Serializable {

    data class OrderInfo(
        var title: String?,
        var amount: String?,  // 贝指金额
        var slug: String?
    ) : Serializable

    fun getTitle(): String {
        this.args?.run {
            return this.title ?: ""
        }
        return ""
    }

    /**
     * Returns "0" rather than an empty string whenever args or amount is null.
     */
    fun getJSBAmount(): String {
        this.args?.run {
            return this.amount ?: "0"
        }
        return "0"
    }

    fun getJSBSlug(): String {
        this.args?.run {
            return this.slug ?: ""
        }
        return ""
    }
}
