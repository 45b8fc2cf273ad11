/*
 * Returns true when a WebView error text names a proxy connection failure or the page title holds
 * either of two fixed failure phrases, meaning the page failed to open.
 */
package com.sybevik.jianshu.util

object WebViewError {
    private const val ERR_PROXY_CONNECTION_FAILED = "ERR_PROXY_CONNECTION_FAILED"


    fun isPageCannotOpen(webViewTitle: String?): Boolean {
        return isPageCannotOpen(null,webViewTitle)
    }

    fun isPageCannotOpen(errorDescription:CharSequence?, webViewTitle: String?): Boolean {
        return ((errorDescription != null && errorDescription.contains(ERR_PROXY_CONNECTION_FAILED))
                || (webViewTitle!=null&&webViewTitle.contains("网页无法打开"))
                ||(webViewTitle!=null&&webViewTitle.contains("找不到网页")))
    }
}
