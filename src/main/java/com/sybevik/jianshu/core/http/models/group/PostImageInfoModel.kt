/*
 * Holds one post image's format, height, width and url, each of which may be null.
 */
package com.sybevik.jianshu.core.http.models.group

import java.io.Serializable

class PostImageInfoModel : Serializable {
    // 图片类型
    var fmt: String? = ""
    var height: Int? = 0
    var width: Int? = 0
    var url: String? = ""
}
