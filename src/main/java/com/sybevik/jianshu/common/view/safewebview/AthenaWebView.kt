/*
 * Subclass of AbsSafeWebView that forwards all three constructors to the base class and adds no
 * extra WebSettings, because its initExtraWebViewParams override is empty.
 */
package com.sybevik.jianshu.common.view.safewebview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings

class AthenaWebView : AbsSafeWebView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun initExtraWebViewParams(settings: WebSettings) {
    }

}
