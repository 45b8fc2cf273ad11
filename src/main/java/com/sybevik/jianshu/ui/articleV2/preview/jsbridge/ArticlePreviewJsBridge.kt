/*
 * Wires a WebView into the shared AbsJsBridge setup for the preview screen. When the base class
 * asks for its register, this bridge returns an ArticlePreviewJsCallNativeFunsRegister built from
 * the handler and this bridge.
 */
package com.sybevik.jianshu.ui.articleV2.preview.jsbridge

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister

class ArticlePreviewJsBridge : AbsJsBridge {

    constructor(
        context: Context,
        handler: Handler,
        jsCallContract: JsCallContract,
        webView: WebView
    ) : super(context, handler, jsCallContract, webView)

    override fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister {
        // A new register instance is created on every call, holding the given handler and this
        // bridge.
        return ArticlePreviewJsCallNativeFunsRegister(handler, this)
    }
}
