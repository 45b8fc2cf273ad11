/*
 * An OkHttp interceptor that adds a Referer header to every request it handles. The value is the
 * article URL registered through registerArticleId, or DEFAULT_REFERER when none is registered.
 * The registration lives in a companion map, so it is shared by all instances and stays in force
 * until unRegisterArticleId is called, with the last registration replacing earlier ones.
 */
package com.sybevik.jianshu.common.glide.interceptor

import android.text.TextUtils

import com.sybevik.jianshu.common.JSContextHolder
import com.sybevik.jianshu.common.R

import jianshu.foundation.util.LogUtil

import okhttp3.Interceptor
import okhttp3.Response

class GlideHeaderInterceptor : Interceptor {

    companion object {
        private const val TAG = "GlideHeaderInterceptor"
        // 请求头 Referer header，是标识请求的“来源”
        private const val DEFAULT_REFERER = "https://www.blog.example"
        private const val HEADER_REFERER = "Referer"
        private const val ARTICLE_ID = "articleID"
        /**
         * Holds at most one entry, under the ARTICLE_ID key.
         */
        private var articleHeaderUrlMap = HashMap<String, String>()

        fun registerArticleId(articleSlug: String) {
            articleHeaderUrlMap.put(ARTICLE_ID, JSContextHolder.getContext().getString(R.string.article_url, articleSlug))
        }

        fun unRegisterArticleId() {
            articleHeaderUrlMap.remove(ARTICLE_ID)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        LogUtil.logInfo(TAG, "HeaderInterceptor")
        val request = chain.request()
        // Rebuilds the URL with its own scheme and host, so the target does not change.
        val builder = request.url().newBuilder().scheme(request.url().scheme()).host(request.url().host())
        val requestBuilder = request.newBuilder()
                .method(request.method(), request.body())
                .url(builder.build())
        val articleSlug: String? = articleHeaderUrlMap.get(ARTICLE_ID)
        val newRequest = requestBuilder
                .addHeader(HEADER_REFERER, if (TextUtils.isEmpty(articleSlug)) DEFAULT_REFERER else articleSlug)
                .build()
        newRequest?.let {
            return chain.proceed(it) ?: return@let
        }
        return chain.proceed(request)
    }
}
