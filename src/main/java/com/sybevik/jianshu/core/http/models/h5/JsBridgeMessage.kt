/*
 * Generic bridge message with a function name, a callback id that starts empty, and untyped args.
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

/**
 * Js 桥之间传递的统一格式的message
 */
class JsBridgeMessage : Serializable {

    var func : String? = null
    // 回调标识
    var callbackId : String = ""
    // 要传递的参数
    var args : Any? = null
}
