package com.sybevik.jianshu.common.rxjava.events

/**
 * 切换关注页 tab
 */
class SwitchFollowTabEvent(val index: Int)
