/*
 * Reports a book comment action with codes 1 (add), 2 (delete) or 3 (like). The init block copies
 * the constructor values into mutable fields.
 */
package com.obrovan.jshulib.rxbus.events

import com.sybevik.jianshu.core.http.models.ArticleComment

class RxBusPostBookCommentEvent(action: Int, comment: ArticleComment) {

    var mAction = -1
    var mComment: ArticleComment? = null

    companion object {
        const val ACTION_ADD = 1
        const val ACTION_DELETE = 2
        const val ACTION_LIKE = 3
    }

    init {
        mAction = action
        mComment = comment
    }
}
