/*
 * Carries messages both ways between native code and the page shown in a WebView. For
 * native-to-page calls, callJavascript stores the optional callback in NativeCallJsFunsRegister
 * under a fresh numeric id and sends a JsBridgeMessage as JSON through a javascript: URL. The
 * page's reply arrives at handleCallbackFromJS, which matches the id and fires that callback once.
 * For page-to-native calls, handleMessageFromJS hands the raw message to the register a subclass
 * supplies. handleJsCallback then pushes the answer back to the page under the page's own callback
 * id.
 */
package com.sybevik.jianshu.core.jsbridge

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.sybevik.jianshu.core.http.models.h5.JsBridgeMessage
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil

/**
 * 1.native call js
 *   1.1 register a js fun name and a callback, return a callbackId
 *
 * 2.js call native
 *   2.1 handle message from js call
 */
abstract class AbsJsBridge(
    mContext: Context, handler: Handler,
    private var jsCallContract: JsCallContract?, private var webView: WebView
) {

    var mContext: Context? = mContext

    private var nativeCallJsFunsRegister: NativeCallJsFunsRegister
    private var jsCallNativeFunsRegister: JsCallNativeFunsRegister

    init {
        this.nativeCallJsFunsRegister = NativeCallJsFunsRegister()
        // This abstract call runs inside the base constructor, before a subclass's own properties
        // are initialised, so overrides must not read them.
        this.jsCallNativeFunsRegister = getJsCallNativeFunsRegister(handler)
    }

    abstract fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister

    fun callJavascript(jsFName: String, callback: INativeCallJsCallback?) {
        callJavascript(jsFName, "", callback)
    }

    /////////////////////////////
    //
    // Native call JS之后的回调
    // @JavascriptInterface
    /////////////////////////////
    @JavascriptInterface
    fun handleCallbackFromJS(data: String) {
        if (LogUtil.isEnabled()) {
            LogUtil.logFor(this, "handleCallbackFromJS:" + data)
        }
        if (!TextUtils.isEmpty(data)) {
            val jsBridgeMessage =
                GsonUtil.fromJson5(data, JsBridgeMessage::class.java)
            val callbackId = jsBridgeMessage.callbackId.toInt()
            // An id of -1 means the call was sent without a callback, because
            // generateCallbackIdByFunName returns "-1" for null, so there is nothing to notify.
            if (callbackId != -1) {
                // The lookup also removes the entry, so each callback fires at most once and a
                // repeated reply with the same id finds nothing.
                val remove = nativeCallJsFunsRegister.findCallbackById(callbackId)
                // The callback receives the whole raw reply JSON, not just its args.
                remove?.onResponse(webView, data)
            }
        }
    }

    /////////////////////////////
    //
    // JS call Native
    // @JavascriptInterface
    /////////////////////////////
    @JavascriptInterface
    fun handleMessageFromJS(data: String): String? {
        if (!TextUtils.isEmpty(data)) {
            try {
                return jsCallNativeFunsRegister.handleJsCall(jsCallContract, data)
            } catch (e: Throwable) {
                // Any failure in the handler is reported over BusinessBus and the page gets an
                // empty string, the same as for empty input.
                BusinessBus.post(
                    null,
                    "mainApps/postException2Bugly",
                    e
                )
            }
        }
        return ""
    }

    fun callJavascript(
        jsFName: String,
        args: Any,
        callbackName: INativeCallJsCallback?
    ) {
        // Nothing is sent, and no callback is registered, while there is no context or the
        // activity is finishing.
        if (mContext == null || (mContext as Activity).isFinishing) {
            return
        }
        // Posting moves the work onto the WebView's UI thread, which loadUrl needs, so this method
        // may be called from any thread.
        webView.post(object : Runnable {
            override fun run() {
                // An empty URL means no page is loaded; the message is dropped before any id is
                // generated, so no callback is left waiting.
                if (TextUtils.isEmpty(webView.url)) {
                    return
                }

                val jsBridgeMessage = JsBridgeMessage()
                // Gives "-1" when callbackName is null, otherwise the next id, such as "1" and
                // then "2", in call order.
                jsBridgeMessage.callbackId =
                    nativeCallJsFunsRegister.generateCallbackIdByFunName(callbackName)
                jsBridgeMessage.func = jsFName
                jsBridgeMessage.args = args
                try {
                    val json = GsonUtil.toJson5(jsBridgeMessage, JsBridgeMessage::class.java)
                    //直接调用webview修改url，返回结果
                    val url = "javascript:M.invoker.appCallHandler('$json')"
                    // The JSON goes inside single quotes as the argument of the page's
                    // M.invoker.appCallHandler, so the page receives it as a string.
                    webView.loadUrl(url)
                    JSHookAop.loadUrl(webView, url)
                    if (LogUtil.isEnabled()) {
                        LogUtil.logFor(
                            this,
                            "callJavascript javascript:M.invoker.appCallHandler('$json')"
                        )
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    BusinessBus.post(
                        null,
                        "mainApps/postException2Bugly",
                        t
                    )
                }

            }
        })
    }

    fun executeJsCallbackByCallbackId(callbackId: String) {
        executeJsCallbackByCallbackId("", callbackId)
    }

    fun executeJsCallbackByCallbackId(args: Any, callbackId: String) {
        // Looks up a callback kept by the page-to-native register under the id the page sent.
        val callback = jsCallNativeFunsRegister.getCallback(callbackId)
        callback?.onResponse(args, callbackId)
    }

    /**
     * Unlike callJavascript, this neither posts to the UI thread nor checks the activity, so
     * callers must already be on the UI thread.
     */
    fun handleJsCallback(args: Any, callbackId: String) {
        if (TextUtils.isEmpty(webView.url)) {
            return
        }

        val jsBridgeMessage = JsBridgeMessage()
        jsBridgeMessage.callbackId = callbackId
        jsBridgeMessage.args = args
        try {
            val json = GsonUtil.toJson5(jsBridgeMessage, JsBridgeMessage::class.java)
            //直接调用webview修改url，返回结果
            val url = "javascript:M.invoker.appCallbackHandler('$json')"
            // Sends the answer to appCallbackHandler under the page's own callback id, not under
            // an id from NativeCallJsFunsRegister.
            webView.loadUrl(url)
            JSHookAop.loadUrl(webView, url)
        } catch (t: Throwable) {
            t.printStackTrace()
            BusinessBus.post(
                null,
                "mainApps/postException2Bugly",
                t
            )
        }

    }

    /**
     * Passed to callJavascript; it receives the raw reply JSON from handleCallbackFromJS.
     */
    interface INativeCallJsCallback {
        fun onResponse(webView: WebView?, jsonString: String?)
    }

    /**
     * An answer callback for pages that take the answer as onResult.
     */
    abstract class JsCallback : INativeCallJsCallback {
        /**
         * Subclasses implement only onResult, and onResponse forwards to it unchanged.
         */
        abstract fun onResult(webView: WebView?, jsonString: String?)

        override fun onResponse(webView: WebView?, jsonString: String?) {
            onResult(webView, jsonString)
        }
    }

    /**
     * Answer hook for page-to-native calls, run by executeJsCallbackByCallbackId with the args to
     * send and the page's callback id.
     */
    interface IJsCallNativeCallback {
        fun onResponse(args: Any, callbackId: String)
    }

}
