/*
 * Carries a changed article comment of any type plus an event code 1 (add), 2 (delete) or 3
 * (love).
 */
package com.obrovan.jshulib.rxbus.events

class RxBusPostArticleCommentEvent(var updatedComment: Any?, var mEvent: Int) {

    companion object {
        const val ADD_EVENT = 1
        const val DELETE_EVENT = 2
        const val LOVE_EVENT = 3
    }
}
