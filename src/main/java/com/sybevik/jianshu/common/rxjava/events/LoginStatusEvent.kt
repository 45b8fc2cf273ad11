package com.sybevik.jianshu.common.rxjava.events

/**
 * 登录状态变化：first 为是否已登录，second 为是否新注册用户
 */
class LoginStatusEvent @JvmOverloads constructor(val first: Boolean, val second: Boolean = false) {
    fun isLogin(): Boolean = first
}
