/*
 * Holds an image's thumbnail and original URLs, its pixel size, its file size and its download
 * state.
 */
package com.sybevik.jianshu.core.http.models

class ImageInfo {

    var thumbUrl: String? = null

    var height: Int = 0

    var width: Int = 0

    var imgSize : Int = 0

    var originalUrl: String? = null

    var isOriginDownloaded : Boolean = false

    var loadType = 1
}
