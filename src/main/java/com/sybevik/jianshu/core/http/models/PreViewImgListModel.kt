/*
 * Holds two nullable image lists, originals and resized versions, each entry carrying a url, a
 * byte size and pixel dimensions.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class PreViewImgListModel : Serializable {
    var originalImgUrls: List<ImageModel>? = null
    var resizzeImgUrls: List<ImageModel>? = null

    class ImageModel : Serializable {
        var url: String? = ""
        var size: Int? = 0
        var width: Int = 0
        var height: Int = 0
    }
}
