package com.sybevik.jianshu.common.rxjava.events

/**
 * App 前后台切换，status：1 前台，2 后台
 */
class AppStatusEvent(val status: Int)
