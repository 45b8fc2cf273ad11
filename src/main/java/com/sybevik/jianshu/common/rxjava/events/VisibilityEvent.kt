package com.sybevik.jianshu.common.rxjava.events

/**
 * 可见性变化
 */
class VisibilityEvent(val visible: Boolean)
