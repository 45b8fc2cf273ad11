/*
 * Serializable bridge request to choose images, whose args give an amount plus image urls or
 * base64 data.
 */
package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

/**
 * 用于从H5调起选择图片对象
 */
class H5ChooseImagesObj : Serializable {

  var func: String? = null
  var callbackId: String? = null
  var args: ImageModel? = null

  class ImageModel {
    var amount: Int = 0
    /**
     * Starts as an empty list rather than null.
     */
    var imageUrls: List<String> = ArrayList()
    var imageBase64: String? = null
  }
}
