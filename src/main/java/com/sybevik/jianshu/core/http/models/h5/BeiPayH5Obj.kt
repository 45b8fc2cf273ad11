/*
 * Serializable bridge message naming a function and a callback id, whose args carry an order guid.
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

data class BeiPayH5Obj(var func: String?, var callbackId: String = "", var args: OrderInfo?) : Serializable {
    data class OrderInfo(
            var guid: String?) : Serializable
}
