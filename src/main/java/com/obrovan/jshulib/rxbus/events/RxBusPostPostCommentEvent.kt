/*
 * Reports a post comment change. With defaults, the comment is null and the event is -1, which
 * matches none of the three codes.
 */
package com.obrovan.jshulib.rxbus.events

import com.sybevik.jianshu.core.http.models.ArticleComment

class RxBusPostPostCommentEvent(var updatedComment: ArticleComment? = null, var mEvent: Int = -1) {

    companion object {
        const val ADD_EVENT = 1
        const val DELETE_EVENT = 2
        const val LOVE_EVENT = 3
    }
}
