/*
 * Bridge message whose args carry an optional cover image url.
 */
package com.sybevik.jianshu.core.http.models.h5

/**
 * h5展示的图片封面
 */
class CoverImageH5Obj {

  var func: String? = null
  var callbackId: String? = null
  var args: Args? = null

  class Args {

    var url: String? = null

  }

}
