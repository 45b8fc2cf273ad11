package com.sybevik.jianshu.common.rxjava.events

/**
 * 显示激励广告
 */
class OnRewardVideoEvent
