/*
 * Sends ad action reports, such as clicks and impressions, as HTTP GET requests. A single bare URL
 * goes to ReportRequest. The list overloads instead launch one coroutine per non-empty URL, and
 * each coroutine awaits getResult, which runs apiLogReport on the IO dispatcher. apiLogReport
 * follows 301 and 302 responses by calling itself with a smaller hop budget, reads the body
 * through getResponseMsg and fills an HttpResponseResult. Outcomes are only logged and never
 * handed back to the public callers.
 */
package com.welvodor.overseas.ad.impl.bradsdk.report

import android.text.TextUtils

import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.request.ReportRequest
import com.welvodor.overseas.ad.util.Tools

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 *
 * 广告点击/展示上报2
 */
object BRAdActionHelper2 {

    // 连接超时时间
    private const val TIMEOUT = 5000

    // 失败时重试次数
    private const val FAIL_RETRY_COUNT = 1

    // 上报次数
    private const val COUNT_RETRY_COUNT = 5

    // 重试间隔
    private const val RETRY_TIMEOUT = 500

    // 三分钟（单位毫秒）
    private const val REPORT_TIME_COUNT = 60 * 3 * 1000

    // 最后一次上报的时间
    private var reportTime: Long = 0



/**
 * @Description: 上报结果
 */
    internal fun getResponseMsg(httpConn: HttpURLConnection?): String {
        // Reading inputStream throws for a status of 400 or above, and apiLogReport's catch turns
        // that into a failed result.
        val resIn = httpConn!!.inputStream
        var ret: String
        val byteArrayOutputStream = ByteArrayOutputStream()

        try {
            val buffer = ByteArray(1024)
            var len = 0
            // Copies the body in 1024-byte chunks until read returns -1; a 2500-byte body is
            // written as 1024, 1024 and 452 bytes.
            do {
                len = resIn.read(buffer)
                if (len == -1) break
                byteArrayOutputStream.write(buffer, 0, len)
            } while (true)
            // Decodes as UTF-8 whatever charset the server declares.
            ret = String(byteArrayOutputStream.toByteArray(), Charsets.UTF_8)
            return ret
        } finally {
            // Both streams are closed even if decoding throws, and an error while closing the
            // input is printed and swallowed.
            byteArrayOutputStream.close()
            try {
                resIn.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 广告行为上报，例如点击、曝光
     *
     * @param reportUrl 上报地址
     */
    fun adActionReport(reportUrl: String?) {
        // Rejects null and empty URLs, so the non-null assertion below cannot fail.
        if (TextUtils.isEmpty(reportUrl)) {
           Trace.d("BRAdSDK", "【BRAdActionHelper】[adActionReport] url is null")
            return
        }
        val request = ReportRequest()
        request.get(reportUrl!!) // 启动请求
    }

    /**
     * Returns the URL unchanged.
     */
    private fun formatUrl(exposureReportUrl: String): String {
        return exposureReportUrl
    }


    /**
     * maxCount is the number of requests still allowed: starting at 5, a redirect chain makes at
     * most five requests, and the next call returns a fresh result without connecting.
     */
    internal suspend fun apiLogReport(reportUrl: String, maxCount: Int): HttpResponseResult {
        val responseResult = HttpResponseResult()
        if (maxCount <= 0) {
            Trace.d("重试次数已经完成了")
            return responseResult
        }
        // Moves the blocking network work off the caller's dispatcher.
        val response = withContext(Dispatchers.IO){
            var conn: HttpURLConnection? = null
            var resCode = 0
            try {
                val url = URL(reportUrl)
                // Only the scheme prefix picks the cast; both branches yield an HttpURLConnection.
                val useHttps = reportUrl.startsWith("https")
                if (useHttps) {
                    Trace.d("useHttps : $useHttps")
                    val httpsswhh = url.openConnection() as HttpsURLConnection
                    conn = httpsswhh

                } else {
                    conn = url.openConnection() as HttpURLConnection
                }

                // With 5000 ms timeouts, a stalled connect or read ends in the catch block instead
                // of hanging.
                conn!!.readTimeout = TIMEOUT
                conn.connectTimeout = TIMEOUT
                val ua = Tools.getDeviceUserAgent()
                conn.setRequestProperty("User-Agent", ua);
                conn.requestMethod = "GET"
                conn.connect()
                // Reading responseCode sends the request and waits for the status line.
                resCode = conn.responseCode
                // Since HttpURLConnection follows same-protocol redirects by default, a 301 or 302
                // usually arrives here only when Location switches protocol, for example from http
                // to https.
                if (resCode == 302 || resCode == 301) {
                    Trace.d("发生302请求 : ")
                    var location = conn!!.getHeaderField("Location")
                    if (location != null) {
                        if (location.isNotEmpty()) {
                            //重定向的URL
                            val apiLogReport = apiLogReport(location, maxCount - 1)
                            return@withContext apiLogReport
                        }

                    }

                }

                // 无重定向地址时按普通请求处理
                Trace.d("正常的请求 : ")

                responseResult.responseCode = resCode

                // Only 200 counts as success, so 204 or 404 leaves success false.
                responseResult.success = resCode == HttpURLConnection.HTTP_OK
                // For a 404 the body read throws, so responseMsg becomes the exception message
                // while responseCode keeps 404.
                responseResult.responseMsg =
                    getResponseMsg(conn)
                Trace.d(
            "BRAdSDK", "必看广告 上报结束 上报必看广告日志 " +
                        "返回结果" + " responseCode:" + resCode + ",reportUrl:" + reportUrl
                )

            } catch (e: Throwable) {

                // Malformed URLs, timeouts and read errors all become a result with success false
                // instead of propagating.
                Trace.d("上报出错了：$e")
                responseResult.success = false

                responseResult.responseMsg = e.message
            } finally {
                // Releases the connection on success, failure and redirect alike.
                conn?.disconnect()
            }

            return@withContext responseResult
        }

        return response

    }

    /**
     * The async job runs in GlobalScope, not in the caller's scope; the caller only suspends until
     * it finishes.
     */
    internal suspend fun getResult(reportUrl: String, maxCount: Int): HttpResponseResult {
        return GlobalScope.async(Dispatchers.IO) {
            apiLogReport(reportUrl, maxCount)
        }.await()
    }

    /**
     * 广告行为上报，例如点击、曝光
     *
     * @param reportUrl 上报地址
     */
    fun adActionReport(adId:String?, reportUrl: String) {
        // Wraps the URL in a list so it takes the same path as the list overload.
        val list : MutableList<String> = ArrayList()
        list.add(reportUrl)
        adActionReport(adId,list)
    }

    /**
     * 广告行为上报，例如点击、曝光
     *
     * @param exposureReportUrls 上报地址列表
     */
    fun adActionReport(adId:String?, exposureReportUrls: List<String>?) {

        // A null or empty list sends nothing.
        if (exposureReportUrls == null || exposureReportUrls.isEmpty()) return

        exposureReportUrls.forEach {
            // An empty entry is skipped without affecting the others.
            if (TextUtils.isEmpty(it)) return@forEach

            val formatUrl = formatUrl(it)

            if (TextUtils.isEmpty(formatUrl)) return@forEach

            // Each URL gets its own coroutine, so this loop returns without waiting for any
            // report.
            CoroutineScope(Dispatchers.Main).launch {
                Trace.d("上报地址：$formatUrl")
                val httpResponseModel = getResult(formatUrl,COUNT_RETRY_COUNT)
                Trace.d(
                    "【EventTrack】" + "reportByTrackType: \$trackType " +
                            "上报结果" + httpResponseModel.success + " formatUrl：" + formatUrl
                )
                // A failed result still coded 301 or 302 comes only from a redirect with no usable
                // Location, and it is logged as a success.
                if (!httpResponseModel.success) {
                    if ((httpResponseModel.responseCode != null && httpResponseModel.responseCode == 302) ||(httpResponseModel.responseCode != null && httpResponseModel.responseCode == 301))
                        Trace.d("【EventTrack】 发生了302跳转 : " + " 上报成功 formatUrl：" + formatUrl)
                    else {
                        val errorEvent = HashMap<String, String?>(4)
                        errorEvent["reportUrl"] = formatUrl
                        errorEvent["traceId"] = adId
                        JSONObject(errorEvent)
                    }
                }
            }
            // Logged right after the launch, before the report completes.
            Trace.d("【EventTrack】" + " 上报结束流程 Url：" + formatUrl)
        }
    }




}
