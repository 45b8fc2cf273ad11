/*
 * Open WebViewClient subclass with no overrides, so it behaves exactly like WebViewClient.
 */
package com.sybevik.jianshu.common.view.safewebview

import android.webkit.WebViewClient

open class HarukiWebViewClient : WebViewClient()
