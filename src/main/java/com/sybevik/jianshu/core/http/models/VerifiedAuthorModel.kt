/*
 * Serializable display record: strings default to empty, icon to 0, plus a default title constant.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

class VerifiedAuthorModel : Serializable {
    var text: String? = ""
    var image_url: String? = ""
    var intro_url: String? = ""
    var custom_info: String? = ""
    var icon: Int? = 0

    companion object {
        const val CONST_TITLE_DEFAULT = "示例创作者"
    }
}
