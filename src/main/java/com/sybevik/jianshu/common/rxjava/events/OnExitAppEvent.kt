package com.sybevik.jianshu.common.rxjava.events

/**
 * 退出App事件
 */
class OnExitAppEvent
