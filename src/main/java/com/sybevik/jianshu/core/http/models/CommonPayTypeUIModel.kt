/*
 * Groups payment options with a window title and an untyped source object.
 */
package com.sybevik.jianshu.core.http.models

class CommonPayTypeUIModel {
    var payTypeModels: List<CommonPayTypeModel>? = null
    var windowTitle: String = ""
    var originalModel: Any? = null
}
