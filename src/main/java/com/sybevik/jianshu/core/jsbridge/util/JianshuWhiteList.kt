/*
 * Holds a fixed list of seven allowed host names and answers whether a given host is one of them.
 */
package com.sybevik.jianshu.core.jsbridge.util

import android.text.TextUtils

/**
 * jsBridge项目中使用到的域名白名单
 */
internal object JianshuWhiteList {

    private const val HOST = "www.notes.example"
    private const val HOST_2 = "notes.example"
    private const val HOST_IO = "www.notes-test.example"
    private const val HOST_IO_2 = "notes-test.example"
    private const val SG_HOST = "sg.notes-test.example"
    private const val SG_API_HOST = "sg-api.notes-test.example"

    private const val HOST_LINKS_JIANSHU = "links.notes.example"

    private val hostList: ArrayList<String>

    /**
     * The list is filled once, when the object is first used, and never changes afterwards.
     */
    init {
        hostList = ArrayList()
        // 正式环境
        hostList.add(HOST)
        hostList.add(HOST_2)
        // 测网环境
        hostList.add(HOST_IO)
        hostList.add(HOST_IO_2)
        //sg环境
        hostList.add(SG_HOST)
        hostList.add(SG_API_HOST)
        hostList.add(HOST_LINKS_JIANSHU)
    }

    /**
     * 是否是白名单域名
     */
    fun isJianshuHost(host: String): Boolean {
        if (TextUtils.isEmpty(host)) return false
        // Matching is exact, case-sensitive equality on the whole host, so a subdomain that is not
        // listed is rejected.
        return hostList.contains(host)
    }
}
