package com.sybevik.jianshu.common.rxjava.events

/**
 * 音频购买成功，time 带的是所买文章的 id
 */
class BuyAudioSuccessEvent(val time: Long)
