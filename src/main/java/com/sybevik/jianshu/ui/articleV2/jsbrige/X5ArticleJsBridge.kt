/*
 * Wires a WebView into the shared AbsJsBridge setup. When the base class asks for its register,
 * this bridge returns an X5ArticleJsCallNativeFunsRegister built from the handler and this bridge.
 */
package com.sybevik.jianshu.ui.articleV2.jsbrige

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister

class X5ArticleJsBridge : AbsJsBridge {

    constructor(
        context: Context,
        handler: Handler,
        jsCallContract: JsCallContract,
        webView: WebView
    ) : super(context, handler, jsCallContract, webView)

    override fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister {
        // A new register instance is created on every call, holding the handler passed in here and
        // this bridge.
        return X5ArticleJsCallNativeFunsRegister(handler, this)
    }
}
