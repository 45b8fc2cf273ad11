package com.sybevik.jianshu.common.rxjava.events

/**
 * 微信授权结果，message 为授权 code 或 wechat_cancel
 */
class WechatAuthEvent(val message: String?) {
    val code: String?
        get() = message
}
