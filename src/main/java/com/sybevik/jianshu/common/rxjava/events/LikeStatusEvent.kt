package com.sybevik.jianshu.common.rxjava.events

/**
 * 点赞状态变化
 */
class LikeStatusEvent(val slug: String?, val liked: Boolean)
