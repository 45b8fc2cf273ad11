package com.sybevik.jianshu.common.rxjava.events

/**
 * App config 发生变化
 */
class OnAppConfigEvent
