package com.sybevik.jianshu.core.jsbridge

import android.os.Handler
import android.text.TextUtils

/**
 * JS call native: a subclass turns one message from the page into a native call (jsCallNative),
 * posting UI work to handler. An answer goes back to the page under the message's callbackId.
 */
abstract class JsCallNativeFunsRegister(
    protected val handler: Handler,
    protected val javaScriptNativeBridge: AbsJsBridge
) {

    abstract fun jsCallNative(jsCallContract: JsCallContract?, json: String): String?

    fun handleJsCall(jsCallContract: JsCallContract?, data: String): String? {
        return jsCallNative(jsCallContract, data)
    }

    /**
     * The callback that answers the page's call callbackId; null when the call asked for no answer.
     */
    fun getCallback(callbackId: String): AbsJsBridge.IJsCallNativeCallback? {
        if (TextUtils.isEmpty(callbackId)) {
            return null
        }
        return object : AbsJsBridge.IJsCallNativeCallback {
            override fun onResponse(args: Any, callbackId: String) {
                javaScriptNativeBridge.handleJsCallback(args, callbackId)
            }
        }
    }
}
