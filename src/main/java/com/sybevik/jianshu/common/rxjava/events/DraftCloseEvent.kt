package com.sybevik.jianshu.common.rxjava.events

/**
 * 关闭草稿
 */
class DraftCloseEvent
