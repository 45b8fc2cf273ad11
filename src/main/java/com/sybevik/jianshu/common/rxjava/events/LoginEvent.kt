package com.sybevik.jianshu.common.rxjava.events

/**
 * 账号密码登录
 */
class LoginEvent(val name: String?, val password: String?)
