/*
 * Declares the one native action the page may request, image selection, and the message function
 * name the registry matches to route it.
 */
package com.obrovan.wireless.articleV2.share.presenter

import com.sybevik.jianshu.core.jsbridge.JsCallContract

interface ShareTemplateJsCallAppContract : JsCallContract {

    /**
     * h5 调用原生方法-选择图片
     */
    fun selectImage()

    interface JsCallAppFunctionName {
        companion object {
            const val SELECT_IMAGE = "HTMLToImage.Instance.SelectImage"
        }
    }

}
