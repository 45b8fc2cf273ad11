package com.sybevik.jianshu.common.rxjava.events

/**
 * 带一段文字的事件
 */
class TextEvent(val text: String?)
