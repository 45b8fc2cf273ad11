/*
 * Lets page script in a WebView ask the app to open an image chooser. The bridge hands AbsJsBridge
 * an H5ChooseImagesJsCallRegistry. That registry parses each incoming message as JSON5 into an
 * H5ChooseImagesObj and acts only when the func names "Core.Instance.ChooseImages". The contract
 * given to the bridge must be a non-null H5ChooseImagesContract, or the cast throws.
 */
package com.sybevik.jianshu.ui.h5.jsbridge

import android.content.Context
import android.os.Handler
import android.webkit.WebView
import com.sybevik.jianshu.core.http.models.h5.H5ChooseImagesObj
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister
import com.sybevik.jianshu.ui.h5.interfaces.H5ChooseImagesContract
import jianshu.foundation.util.GsonUtil

class H5ChooseImagesJsBridge(
        context: Context,
        handler: Handler,
        jsCallContract: JsCallContract?,
        view: WebView)
    : AbsJsBridge(context, handler, jsCallContract, view) {

    override fun getJsCallNativeFunsRegister(handler: Handler): JsCallNativeFunsRegister {
        return H5ChooseImagesJsCallRegistry(handler, this)
    }

    class H5ChooseImagesJsCallRegistry(
            handler: Handler,
            jsBridge: AbsJsBridge)
        : JsCallNativeFunsRegister(handler, jsBridge) {

        override fun jsCallNative(jsCallContract: JsCallContract?, content: String): String? {
            // If parsing yields null, nothing is posted and the method still returns an empty
            // string.
            val h5ChooseImagesObj = GsonUtil.fromJson5(content, H5ChooseImagesObj::class.java)
            h5ChooseImagesObj?.let {
                val callBack = jsCallContract as H5ChooseImagesContract
                // The func is matched ignoring case, and any other func is ignored. The chooser is
                // opened inside handler.post, so it runs on the handler's thread rather than the
                // caller's.
                if ("Core.Instance.ChooseImages".equals(it.func, true)) handler.post {
                    // A missing or non-positive amount becomes 1. For example, amount 0 gives 1
                    // and amount 4 gives 4.
                    val amount = if (it.args?.amount != null && it.args?.amount!! > 0) it.args?.amount else 1
                    callBack.openImagesChooser(amount as Int)
                }
            }

            // The result is an empty string whether or not anything was posted.
            return ""
        }
    }

}
