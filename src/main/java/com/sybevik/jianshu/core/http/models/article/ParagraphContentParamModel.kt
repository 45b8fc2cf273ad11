/*
 * Serializable args holder for HTML plus a nullable cover flag defaulting to false, so readers
 * must handle null too.
 */
package com.sybevik.jianshu.core.http.models.article

import java.io.Serializable

class ParagraphContentParamModel : Serializable {
    var args: ContentParam? = null

    class ContentParam : Serializable {
        var html: String? = null
        /*是否显示封面大图*/
        var canUseCover: Boolean? = false
    }
}
