package com.sybevik.jianshu.common.rxjava.events

/**
 * 发布状态，state == 2 为发布成功
 */
class PublishStateEvent(val state: Int)
