/*
 * Nullable args wrapper around a nullable list of cover source strings.
 */
package com.sybevik.jianshu.core.http.models.article

class ArticleCoverModel {
    var args: CoverModel? = null
    class CoverModel {
        var srcs: List<String>? = null
    }
}
