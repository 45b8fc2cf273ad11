/*
 * Decides whether a URL belongs to a page the app treats as its own, and holds bridge constants
 * such as the JavaScript interface name.
 */
package com.sybevik.jianshu.core.jsbridge.util

import android.net.Uri
import android.text.TextUtils
import jianshu.foundation.util.LogUtil
import java.util.regex.Pattern

object JsBridgeUtil {

    val TAG = javaClass.simpleName

    var BASE_URL = "https://www.notes.example"
        private set

    /**
     * h5与app通信的jsinterfaceName
     */
    var BRIDGE_NAME = "_JSNB"
        private set

    /**
     * 正则匹配host
     */
    var HOST_PATTERN = ".*notes.example"
        private set


    /**
     * 测试环境匹配正则
     */
    var TEST_HOST_PATTERN = ".*notes-test.example"
        private set

    /**
     * 判断是否应用内的h5页面
     */
    fun isJianshuAppH5Url(url: String): Boolean {
        if (TextUtils.isEmpty(url)) return false
        val uri = Uri.parse(url) ?: return false
        val host = uri.host
        if (LogUtil.isEnabled()) {
            val scheme = uri.scheme
            val path = uri.path
            val auth = uri.authority
            LogUtil.logInfo(TAG, "scheme = $scheme host = $host path = $path auth = $auth")
        }
        if (TextUtils.isEmpty(host)) {
            return false
        }
        //是否白名单域名，或者测试环境域名
        return when {
            JianshuWhiteList.isJianshuHost(host ?: "") -> true
            Pattern.matches(TEST_HOST_PATTERN, host) -> LogUtil.isEnabled()
            else -> false
        }
    }
}
