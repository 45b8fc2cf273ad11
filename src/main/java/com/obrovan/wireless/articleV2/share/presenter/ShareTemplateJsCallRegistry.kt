/*
 * Decodes each JSON message the page sends and dispatches it by function name to the contract
 * object; image selection is the only name recognised.
 */
package com.obrovan.wireless.articleV2.share.presenter

import android.os.Handler
import com.sybevik.jianshu.core.http.models.h5.JsBridgeMessage
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister
import jianshu.foundation.util.GsonUtil

class ShareTemplateJsCallRegistry(handler: Handler, javaScriptNativeBridge: AbsJsBridge) : JsCallNativeFunsRegister(handler, javaScriptNativeBridge) {

    override fun jsCallNative(funs: JsCallContract?, s: String): String {
        val baseH5Obj = GsonUtil.fromJson5(s, JsBridgeMessage::class.java)
        // funs must implement ShareTemplateJsCallAppContract, otherwise this cast throws.
        val finder = funs as ShareTemplateJsCallAppContract
        val function = baseH5Obj.func
        when (function) {
            ShareTemplateJsCallAppContract.JsCallAppFunctionName.SELECT_IMAGE -> {
                // Posted so selectImage runs on the handler's thread rather than the caller's.
                handler.post { finder.selectImage() }
            }
        }
        // Unknown names are ignored, and every message gets an empty string back.
        return ""
    }

}
