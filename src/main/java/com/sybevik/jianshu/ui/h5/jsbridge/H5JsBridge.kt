/*
 * A bridge that adds nothing to AbsJsBridge except choosing its register of script-to-native
 * calls.
 */
package com.sybevik.jianshu.ui.h5.jsbridge

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister

class H5JsBridge(
                        context: Context,
                        handler: Handler,
                        jsCallContract: JsCallContract?,
                        view: WebView) : AbsJsBridge(context, handler, jsCallContract, view) {

    /**
     * Each call builds a new H5JsCallRegistry bound to the given handler and to this bridge.
     */
    override fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister {
        return H5JsCallRegistry(handler, this)
    }

}
