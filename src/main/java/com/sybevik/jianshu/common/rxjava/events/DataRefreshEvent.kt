package com.sybevik.jianshu.common.rxjava.events

/**
 * 加入或退出圈子后刷新数据
 */
class DataRefreshEvent(val slug: String?, private val joined: Boolean) {
    fun isJoined(): Boolean = joined
}
