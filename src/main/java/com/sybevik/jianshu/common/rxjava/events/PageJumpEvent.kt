package com.sybevik.jianshu.common.rxjava.events

/**
 * 页面跳转，target 为跳转目标（如 note），url 为目标地址
 */
class PageJumpEvent @JvmOverloads constructor(val target: String?, val url: String? = null)
