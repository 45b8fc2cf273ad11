/*
 * Classifies URLs against two fixed domain suffixes. isValidUrl matches the parsed host against
 * the suffixes. isASecurityPageUrl treats a URL as secure only when no suffix appears anywhere in
 * its text. init puts the same entries into both maps, and only their values are read.
 */
package com.sybevik.jianshu.util

import android.net.Uri
import android.text.TextUtils
import java.util.Locale

object InjectJsWithList {

    private const val BEI_MARKET1 = ".yykik.com"
    private const val BEI_MARKET2 = ".yykik.cn"
    private val injectJsMap: MutableMap<String, String> = mutableMapOf()
    private val unSecurityPageUrlMap: MutableMap<String, String> = mutableMapOf()
    init {
        val urlMap = mapOf("贝市场1" to BEI_MARKET1, "贝市场2" to BEI_MARKET2)
        injectJsMap.putAll(urlMap)
        unSecurityPageUrlMap.putAll(urlMap)
    }

    private fun inWithList(url: String): Boolean {
        val host = try {
            Uri.parse(url).host
        } catch (e: Exception) {
            null
        }
        // A URL that cannot be parsed, or has no host (such as a relative path), returns false.
        if (host.isNullOrEmpty()) {
            return false
        }
        val lowerHost = host.toLowerCase(Locale.ROOT)
        injectJsMap.forEach { (_, value) ->
            val domain = value.toLowerCase(Locale.ROOT)
            // The host must end with the dotted suffix or equal it without the dot. For example,
            // m.yykik.com and yykik.cn pass, but fakeyykik.com fails.
            if (lowerHost.endsWith(domain) || lowerHost == domain.removePrefix(".")) {
                return true
            }
        }
        return false
    }

    private fun isSecurity(url: String): Boolean {
        unSecurityPageUrlMap.forEach { (_, value) ->
            if (url.contains(value)) {
                return false
            }
        }
        return true
    }

    fun isASecurityPageUrl(url: String?): Boolean {
        // A null or empty URL counts as not secure.
        return if (TextUtils.isEmpty(url)) {
            false
        } else {
            isSecurity(url!!)
        }
    }
    fun isValidUrl(url: String?): Boolean {
        return if (TextUtils.isEmpty(url)) {
            false
        } else {
            inWithList(url!!)
        }
    }
}
