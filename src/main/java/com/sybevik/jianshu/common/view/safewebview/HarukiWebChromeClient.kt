/*
 * Open WebChromeClient subclass that keeps the passed context, which may be null, in a private
 * field.
 */
package com.sybevik.jianshu.common.view.safewebview

import android.content.Context
import android.webkit.WebChromeClient

open class HarukiWebChromeClient(context: Context?) : WebChromeClient() {
    private var mContext: Context? = context
}
