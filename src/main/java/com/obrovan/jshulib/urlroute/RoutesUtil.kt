/*
 * Static helpers that sort route strings into network URLs and custom-scheme URLs, and turn paths
 * with no scheme or host into absolute URLs.
 */
package com.obrovan.jshulib.urlroute

import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import com.sybevik.jianshu.core.jsbridge.util.JsBridgeUtil

class RoutesUtil {

    companion object {
        const val SCHEME_HTTPS = "https://"
        const val SCHEME_JIANSHU = "jianshu://"
        const val HOST = "www.obrovan.com/"

        fun isHttpUrl(url: String?): Boolean {
            return url != null && !url.isEmpty() && URLUtil.isNetworkUrl(url)
        }

        fun isJianShuUrl(url: String?): Boolean {
            // The prefix match ignores case, so an upper-case scheme also passes; strings shorter
            // than the prefix fail.
            return url != null && url.length >= "jianshu://".length && url.substring(0, "jianshu://".length).equals("jianshu://", ignoreCase = true)
        }

        fun isValidUrl(url: String?): Boolean {
            return url != null && !url.isEmpty() && (URLUtil.isNetworkUrl(url) || isJianShuUrl(url))
        }

        fun repairUrl(url: String?): String {
            if (TextUtils.isEmpty(url)) {
                return ""
            }

            val uri = Uri.parse(url)
            val scheme = uri.scheme
            val host = uri.host

            // A relative path such as p/abc has neither scheme nor host, so it gets
            // JsBridgeUtil.BASE_URL in front. Anything with a scheme or a host is returned
            // unchanged.
            return if (TextUtils.isEmpty(scheme) && TextUtils.isEmpty(host)) {
                JsBridgeUtil.BASE_URL + url
            } else url ?: ""
        }
    }

}
