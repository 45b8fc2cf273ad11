package com.sybevik.jianshu.ui.articleV2.preview.jsbridge

import com.sybevik.jianshu.core.jsbridge.JsCallContract

/**
 * What the preview page asks of its screen: the page's audio button sends the new play status
 * (2 play, 3 pause).
 */
interface ArticlePreviewJsContract : JsCallContract {
    fun onChangeAudioPlayStatus(status: Int)
}
