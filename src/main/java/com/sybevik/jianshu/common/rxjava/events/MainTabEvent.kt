package com.sybevik.jianshu.common.rxjava.events

/**
 * 切换首页 tab
 */
class MainTabEvent(val tabId: Int)
