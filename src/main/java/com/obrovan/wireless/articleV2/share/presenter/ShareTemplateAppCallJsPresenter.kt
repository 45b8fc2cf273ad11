/*
 * Carries native requests into the share-template page: each AppCallJs method builds its arguments
 * object and hands it, with a function name, to the bridge. Only the height query registers a
 * reply callback; the other calls expect no answer. Nothing is sent when bridge is null.
 */
package com.obrovan.wireless.articleV2.share.presenter

import android.webkit.WebView
import com.sybevik.jianshu.common.util.JsonUtils
import com.sybevik.jianshu.core.http.models.h5.CameraH5Obj
import com.sybevik.jianshu.core.http.models.h5.ContentHeightH5Obj
import com.sybevik.jianshu.core.http.models.h5.CoverImageH5Obj
import com.sybevik.jianshu.core.http.models.h5.SetThemeH5Obj
import com.sybevik.jianshu.core.jsbridge.AbsJsBridge

class ShareTemplateAppCallJsPresenter(var callback: ShareTemplateCallback?, var bridge: ShareTemplateJsNativeBridge?) : ShareTemplateAppCallJsContract.AppCallJs {

    override fun getContentHeight(listener: (Float) -> Unit) {
        bridge?.callJavascript(ShareTemplateAppCallJsContract.AppCallJsFunctionName.GET_CONTENT_HEIGHT, object : AbsJsBridge.INativeCallJsCallback {
            override fun onResponse(webView: WebView?, jsonString: String?) {
                val result = JsonUtils.fromJson3(jsonString, ContentHeightH5Obj::class.java)
                // Reports -1f when the reply cannot be parsed or lacks args or height, so
                // listeners must treat a negative value as unknown.
                listener(result?.args?.height?.takeIf { result != null && result.args != null } ?: -1f)
            }
        })
    }

    override fun setCoverImage(url: String?) {
        // A null url sends nothing to the page.
        if (url != null) {
            val args = CoverImageH5Obj.Args().apply {
                this.url = url
            }
            bridge?.callJavascript(ShareTemplateAppCallJsContract.AppCallJsFunctionName.SET_COVER_IMAGE, args, null)
        }
    }

    override fun switchCameraStatus(visible: Boolean) {
        val args = CameraH5Obj.Args().apply {
            show = visible
        }
        bridge?.callJavascript(ShareTemplateAppCallJsContract.AppCallJsFunctionName.TOGGLE_SWITCH_STATE, args, null)
    }

    override fun switchTheme(themeType: String?, available: Boolean) {
        // A null themeType skips the call entirely.
        themeType?.let {
            val args = SetThemeH5Obj.Args().apply {
                theme = it
                // The page flag is the inverse: available=false sends invalid=true.
                invalid = !available
            }
            bridge?.callJavascript(ShareTemplateAppCallJsContract.AppCallJsFunctionName.SWITCH_THEME, args, null)
        }
    }

}
