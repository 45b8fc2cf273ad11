/*
 * Subclass of AbsJsBridge that answers the base class's request for a JS-to-native function
 * register with an X5ArticleJsCallRegistry, built from the given handler and this bridge itself.
 */
package com.obrovan.wireless.articleV2.jsbrige

import android.content.Context
import android.os.Handler
import android.webkit.WebView

import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister

class X5ArticleJsBridge(context: Context, mainHandler: Handler, jsCallJava: JsCallContract, webView: WebView) : AbsJsBridge(context, mainHandler, jsCallJava, webView) {

    override fun getJsCallNativeFunsRegister(mainHandler: Handler): JsCallNativeFunsRegister {
        return X5ArticleJsCallRegistry(mainHandler, this)
    }
}
