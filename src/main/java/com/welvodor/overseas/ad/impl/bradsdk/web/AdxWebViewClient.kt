/*
 * Open WebViewClient that adds nothing; AdxWebActivity overrides its callbacks.
 */
package com.welvodor.overseas.ad.impl.bradsdk.web

import android.webkit.WebViewClient

open class AdxWebViewClient : WebViewClient()
