package com.sybevik.jianshu.core.http.models.h5

import java.io.Serializable

/**
 * app处理完后，返回结果给h5
 */
class OnAppActionResult(var isSuccess: Boolean? = false) : Serializable {
}
