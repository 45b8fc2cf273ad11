/*
 * Rewrites the User-Agent on every outgoing request and, when logging is on, writes the request
 * and response to the log. With logging enabled the response body is consumed to build the log, so
 * a fresh body is built from the same bytes for whatever reads the response next. With logging off
 * the response passes through untouched.
 */
package com.obrovan.jshulib.ad.http

import jianshu.foundation.util.LogUtil
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * 广告请求拦截器：替换 User-Agent，日志开启时打印请求和响应
 */
class ADHeaderInterceptor(
        var userAgent: String?
) : Interceptor {

    companion object {
        const val TAG = "YoudaoHeaderInterceptor"

        const val USER_AGENT = "User-Agent"
        const val CONTENT_TYPE = "html/json;charset=UTF-8"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        // removeHeader then addHeader leaves exactly one User-Agent; with a null userAgent the
        // request keeps whatever header it already had.
        userAgent?.let { requestBuilder.removeHeader(USER_AGENT).addHeader(USER_AGENT, it) }

        val request = requestBuilder.build()
        val response = chain.proceed(request)

        if (LogUtil.isEnabled()) {
            val respBody = response.body()
            // bytes() reads the whole body into memory and closes its source, which is why the
            // response has to be rebuilt below; the rebuilt body carries CONTENT_TYPE as its media
            // type.
            val bodyBytes = respBody?.bytes()
            val bodyString = String(bodyBytes!!)
            logAfterRequest(request, response, bodyString)

            // 响应体已被读取，需要重新构建
            return response.newBuilder()
                    .body(ResponseBody.create(MediaType.parse(CONTENT_TYPE), bodyBytes))
                    .build()
        }

        return response
    }

    /**
     * 网络请求链接日志
     */
    private fun logAfterRequest(request: Request, response: Response, respString: String) {
        // Request and response go out as two separate log calls under the same tag, and only the
        // response entry holds the body text.
        val reqLog = ("\n"
                + "------------------------------------------------Request------------------------------------------------ \n"
                + request.toString()
                + "\n"
                + "------------------------------------------------Heads-------------------------------------------------\n"
                + request.headers() + "\n")
        LogUtil.logInfo(TAG, reqLog)

        val respLog = ("\n"
                + "------------------------------------------------Response------------------------------------------------ \n"
                + response.toString()
                + "\n"
                + "------------------------------------------------Heads--------------------------------------------------\n"
                + response.headers() + "\n"
                + "-------------------------------------------------Body--------------------------------------------------\n"
                + respString)
        LogUtil.logInfo(TAG, respLog)
    }
}
