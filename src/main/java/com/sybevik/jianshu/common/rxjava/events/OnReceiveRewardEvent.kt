package com.sybevik.jianshu.common.rxjava.events

/**
 * 接收到奖励
 */
class OnReceiveRewardEvent
