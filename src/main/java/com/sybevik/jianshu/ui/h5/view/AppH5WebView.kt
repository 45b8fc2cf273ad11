package com.sybevik.jianshu.ui.h5.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import com.sybevik.jianshu.common.view.safewebview.AbsSafeWebView
import com.sybevik.jianshu.common.view.safewebview.HarukiWebChromeClient
import com.sybevik.jianshu.common.view.safewebview.HarukiWebViewClient

/**
 * The WebView of the app's H5 pages; H5WebHelper sets it up for a screen.
 */
open class AppH5WebView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    AbsSafeWebView(context, attrs) {

    private var scrollListener: OnScrollChangeListener? = null

    override fun initExtraWebViewParams(settings: WebSettings) {
    }

    fun setOnScrollChangeListener(listener: OnScrollChangeListener?) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScrollChange(l, t, oldl, oldt)
    }

    interface OnScrollChangeListener {
        fun onScrollChange(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    open class H5WebViewClient : HarukiWebViewClient()

    open class H5WebChromeClient(activity: Activity?) : HarukiWebChromeClient(activity)
}
