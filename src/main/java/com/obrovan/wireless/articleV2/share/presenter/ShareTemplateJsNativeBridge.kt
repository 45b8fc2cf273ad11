/*
 * Binds a WebView to the share-template bridge by supplying ShareTemplateJsCallRegistry as its
 * register, passing itself so incoming page messages are decoded there and dispatched on the given
 * handler.
 */
package com.obrovan.wireless.articleV2.share.presenter

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister

class ShareTemplateJsNativeBridge(context: Context, handler: Handler, funs: JsCallContract, view: WebView) : AbsJsBridge(context, handler, funs, view) {
    override fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister {
        return ShareTemplateJsCallRegistry(handler, this)
    }
}
