/*
 * Serializable args holder for article HTML and a non-null cover flag defaulting to false; args
 * starts null.
 */
package com.sybevik.jianshu.core.http.models.article

import java.io.Serializable

class ArticleContentParamModel : Serializable {
    var args: ContentParam? = null

    class ContentParam : Serializable {
        var html: String? = null
        /*是否显示封面大图*/
        var canUseCover: Boolean = false
    }
}
