package com.sybevik.jianshu.common.rxjava.events

/**
 * 重新请求接口数据
 */
class ReloadDataEvent
