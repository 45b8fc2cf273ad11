/*
 * Serializable data class carrying an id, a featured comment count, three boolean flags that
 * default to false, and an untyped payload in data. It is tagged with the kind of page it came
 * from.
 */
package com.sybevik.jianshu.core.http.models

import java.io.Serializable

data class WonderfulListData(var fromPage: FromPage,
                                 var id: String,
                                 var featured_comments_count: Int,
                                 var isCommentable: Boolean = false,
                                 var isCannotCommentPaidContent: Boolean = false,
                                 var isSerial: Boolean = false,
                                 var data: Any? = null) : Serializable {
    /**
     * The two values fromPage can take.
     */
    enum class FromPage {
        ARTICLE, POST
    }
}
