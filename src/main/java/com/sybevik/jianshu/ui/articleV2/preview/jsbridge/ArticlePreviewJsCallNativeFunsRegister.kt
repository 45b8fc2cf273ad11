package com.sybevik.jianshu.ui.articleV2.preview.jsbridge

import android.os.Handler
import com.sybevik.jianshu.core.http.models.h5.ChangeAudioPlayStatusH5Obj
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.core.jsbridge.JsCallContract
import com.sybevik.jianshu.core.jsbridge.JsCallNativeFunsRegister
import jianshu.foundation.util.GsonUtil

/**
 * The preview page's calls into the app; UI work is posted to the handler.
 */
class ArticlePreviewJsCallNativeFunsRegister(handler: Handler, absJsBridge: AbsJsBridge)
    : JsCallNativeFunsRegister(handler, absJsBridge) {

    override fun jsCallNative(jsCallContract: JsCallContract?, json: String): String {
        val h5Obj = GsonUtil.fromJson5(json, ChangeAudioPlayStatusH5Obj::class.java)
        val callback = jsCallContract as ArticlePreviewJsContract
        when (h5Obj.func) {
            "Note.Instance.ChangeAudioPlayStatus" -> handler.post {
                if (h5Obj.args != null) {
                    callback.onChangeAudioPlayStatus(h5Obj.args.status)
                }
            }
        }
        return ""
    }
}
