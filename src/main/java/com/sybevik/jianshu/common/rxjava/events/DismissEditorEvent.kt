package com.sybevik.jianshu.common.rxjava.events

/**
 * 关闭编辑器
 */
class DismissEditorEvent
