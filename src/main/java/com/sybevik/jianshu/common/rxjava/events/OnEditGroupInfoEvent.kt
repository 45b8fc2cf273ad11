/*
 * A data event that gives which field was edited, using one of the four EDIT constants, plus
 * optional content.
 */
package com.sybevik.jianshu.common.rxjava.events

data class OnEditGroupInfoEvent(var editType: Int?, var editContent:String? = null) {
    companion object {
        const val EDIT_POST_HINT = 1
        const val EDIT_AVATAR = 2
        const val EDIT_RULE = 3
        const val EDIT_INTRO = 4
    }
}
