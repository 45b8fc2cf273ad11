/*
 * An event holding one immutable type, which is one of the three TYPE constants.
 */
package com.sybevik.jianshu.common.rxjava.events

/**
 * 文章编辑状态的改变
 */
class OnEditorNoteChangedEvent(val type: Int) {
    companion object {
        const val TYPE_SET_NOTE_PUBLIC = 1
        const val TYPE_DELETE_FROM_NOTE_LIST = 2
        const val TYPE_PRIVATE_FROM_NOTE_LIST = 3
    }
}
