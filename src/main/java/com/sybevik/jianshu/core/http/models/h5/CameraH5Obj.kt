/*
 * Camera bridge message whose args hold a nullable show flag that defaults to false.
 */
package com.sybevik.jianshu.core.http.models.h5

/**
 * 照相机相关数据类
 */
class CameraH5Obj {

  var func: String? = null
  var callbackId: String? = null
  var args: Args? = null

  class Args {
    var show: Boolean? = false
  }

}
