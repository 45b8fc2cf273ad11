/*
 * Connects a WebView's JavaScript bridge to the share-template native functions by overriding the
 * register hook of AbsJsBridge.
 */
package com.sybevik.jianshu.ui.h5.jsbridge

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister

class ShareTemplateJsNativeBridge(context: Context, handler: Handler,
                                  jsCallConstract: JsCallContract,
                                  webView: WebView)
    : AbsJsBridge(context, handler, jsCallConstract, webView) {
    /**
     * Returns a new ShareTemplateNativeFuns on each call, built from the given handler and this
     * bridge.
     */
    override fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister {
        return ShareTemplateNativeFuns(handler, this)
    }

}
