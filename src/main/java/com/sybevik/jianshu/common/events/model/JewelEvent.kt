package com.sybevik.jianshu.common.events.model

/** Posted on the event bus when a jewel (encouragement task) entry is used; [type] says which. */
class JewelEvent(val type: Int)
