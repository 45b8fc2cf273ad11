package com.sybevik.jianshu.common.rxjava.events

/**
 * 关闭播放列表等页面
 */
class ActivityCloseEvent
