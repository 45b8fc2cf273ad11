package com.welvodor.overseas.ad.impl.bradsdk.web

import android.content.Context
import android.webkit.WebChromeClient

/**
 * Open WebChromeClient base that keeps the given context for subclasses.
 */
open class AdxWebChromeClient(context: Context?) : WebChromeClient() {
    private var mContext: Context? = context
}
