package com.sybevik.jianshu.common.rxjava.events

/**
 * 刷新VIP状态
 */
class OnRefreshVipEvent
