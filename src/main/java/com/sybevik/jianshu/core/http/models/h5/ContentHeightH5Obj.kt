/*
 * Bridge message reporting content height, where the nullable height in args starts at -1.
 */
package com.sybevik.jianshu.core.http.models.h5

/**
 * h5页面的内容高度
 */
class ContentHeightH5Obj {

  var func: String? = null
  var callbackId: String? = null
  var args: Args? = null

  class Args {

    var height: Float? = -1f

  }

}
