package com.sybevik.jianshu.ui.h5.bridge

import android.webkit.WebView
import com.sybevik.jianshu.core.http.models.h5.NavMenuH5Obj
import com.sybevik.jianshu.core.http.models.h5.ReadModeH5Obj
import com.sybevik.jianshu.core.http.models.h5.ShareH5Obj
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge
import com.sybevik.jianshu.ui.h5.interfaces.H5Callback
import com.obrovan.jshulib.rxbus.events.OnRewardVideoAdPlayResultEvent
import jianshu.foundation.util.GsonUtil

/**
 * Calls from the app into the H5 page. Page events go out through the page's "emit" function as
 * {event, args}, as the audio events do; answers come back to the callback. Every call is skipped
 * while the bridge is null.
 */
class JsBridgeCaller(private val callback: H5Callback?, private val bridge: AbsJsBridge?) {

    fun webviewIsLoaded() {
        bridge?.callJavascript("webviewIsLoaded", null)
    }

    fun refresh() {
        emit("refresh", null)
    }

    fun onShow() {
        emit("show", null)
    }

    fun setReadMode(mode: String) {
        val args = ReadModeH5Obj.Args()
        args.readMode = mode
        bridge?.callJavascript("setReadMode", args, null)
    }

    /** Runs the page function the nav-bar button was configured with. */
    fun onNavMenuClick(action: NavMenuH5Obj.Action?) {
        val func = action?.func ?: return
        bridge?.callJavascript(func, action.args ?: NavMenuH5Obj.ActionArgs(), object : AbsJsBridge.INativeCallJsCallback {
            override fun onResponse(webView: WebView?, jsonString: String?) {
                callback?.onNavBarClickCallback()
            }
        })
    }

    /** Asks the page what to share; the page's answer opens the share window. */
    fun share() {
        bridge?.callJavascript("getShareInfo", object : AbsJsBridge.INativeCallJsCallback {
            override fun onResponse(webView: WebView?, jsonString: String?) {
                val shareH5Obj: ShareH5Obj? = GsonUtil.fromJson(jsonString, ShareH5Obj::class.java)
                if (shareH5Obj?.args != null) {
                    callback?.onGetShareInfo(shareH5Obj)
                }
            }
        })
    }

    fun onRewardVideoAdResult(event: OnRewardVideoAdPlayResultEvent) {
        emit("reward-video-ad-result", event)
    }

    private fun emit(event: String, args: Any?) {
        val message = HashMap<String, Any?>()
        message["event"] = event
        message["args"] = args
        bridge?.callJavascript("emit", message, null)
    }
}
