package com.sybevik.jianshu.common.rxjava.events

/**
 * 首页刷新，type：0 首页当前 tab，3 圈子；from 表示刷新来源
 */
class HomeRefreshEvent @JvmOverloads constructor(val type: Int, val from: String? = null)
