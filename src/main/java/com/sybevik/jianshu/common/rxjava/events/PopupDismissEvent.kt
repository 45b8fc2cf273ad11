package com.sybevik.jianshu.common.rxjava.events

/**
 * 关闭弹窗
 */
class PopupDismissEvent
