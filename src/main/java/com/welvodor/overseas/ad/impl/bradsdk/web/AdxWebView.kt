/*
 * WebView preset for web pages: every constructor calls initNecessaryParams. That method stores
 * the context and, except in layout preview, applies the settings. initWebView blocks file-URL
 * access, turns off password saving and content debugging, enables JavaScript and allows mixed
 * content in compatibility mode. It then calls initExtraWebViewParams for viewport, zoom and
 * storage settings.
 */
package com.welvodor.overseas.ad.impl.bradsdk.web

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView

open class AdxWebView : WebView {
    var mContext: Context? = null

    constructor(context: Context) : super(context) {
        initNecessaryParams(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initNecessaryParams(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initNecessaryParams(context)
    }

    /**
     * Fits pages to the screen width with pinch zoom but no on-screen zoom buttons, and turns on
     * DOM and database storage.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initExtraWebViewParams() {
        val settings = settings
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        getSettings().setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.javaScriptEnabled = true
        settings.allowUniversalAccessFromFileURLs = false
    }

    fun initNecessaryParams(context: Context) {
        mContext = context
        // In a layout editor preview, only the context is stored and no settings are applied.
        if (!isInEditMode) {
            initWebView()
        }
    }

    protected fun initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }
        settings.savePassword = false
        settings.javaScriptEnabled = true
        setWebContentDebuggable()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        initExtraWebViewParams()
    }

    /**
     * This switch is static, so it affects every WebView in the app process, not just this one.
     */
    protected fun setWebContentDebuggable() {
        setWebContentsDebuggingEnabled(false)
    }
}
