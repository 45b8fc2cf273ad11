/*
 * Holds two flags a caller sets and reads: whether a request is in progress and whether a show is
 * pending. Nothing here enforces any order of calls.
 */
package com.obrovan.jshulib.utils

/**
 * 请求显示锁
 */
class RequestShowLock {
    var isNeedShow = false
        private set
    var isRequesting = false
        private set

    // 开启一个请求
    fun startRequest() {
        this.isRequesting = true
    }

    // 请求结束
    fun finishRequest() {
        this.isRequesting = false
    }

    // 结束show
    fun finishShow() {
        this.isNeedShow = false
    }

    // 需要show
    fun needShow() {
        this.isNeedShow = true
    }
}
