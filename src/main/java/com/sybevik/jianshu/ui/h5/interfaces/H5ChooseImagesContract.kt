/*
 * Bridge contract that lets an H5 page open an image chooser for a given amount, plus its call and
 * upload names.
 */
package com.sybevik.jianshu.ui.h5.interfaces

import com.sybevik.jianshu.core.jsbridge.JsCallContract

interface H5ChooseImagesContract : JsCallContract {

    fun openImagesChooser(amount:Int)

    companion object {
        const val ACTION_GLOBAL_CHOOSE_IMAGES = "Core.Instance.ChooseImages"
        const val ACTION_GLOBAL_UPLOAD_IMAGES = "uploadImageUrls"
    }
}
