package com.sybevik.jianshu.common.rxjava.events

/**
 * 关闭全局音频悬浮窗
 */
class AudioWindowCloseEvent
