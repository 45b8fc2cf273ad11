/*
 * Posts a plain-text string to a remote logging endpoint through Retrofit and OkHttp without
 * waiting for the result. Each log call builds a new Retrofit instance and client. The client uses
 * HTTP DNS, logs full bodies and allows a ten-second read timeout. Callbacks run on a
 * single-thread executor, so responses are handled one after another off the main thread. On a
 * successful response the body is read into a string, and read errors are caught rather than
 * thrown.
 */
package com.welvodor.overseas.ad.request

import com.sybevik.jianshu.core.http.HttpLoggingInterceptor2
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated
import jianshu.foundation.util.LogUtil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object TRaceLog {
    /**
     * Used as the Retrofit callback executor, so onResponse and onFailure run serially on this one
     * worker thread.
     */
    private val mExec =  Executors.newFixedThreadPool(1)
    /**
     * Called from log, so every log call creates a fresh client with its own interceptor.
     */
    private fun getClient(): okhttp3.OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor2("Honeylife", true)
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor2.Level.BODY)
        return OkHttpClient.Builder()
            .dns(HttpDnsUpdated)
            .addInterceptor(httpLoggingInterceptor)
            .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
            .build()
    }

    /**
     * Wraps the string as a UTF-8 text/plain body; a null string yields a null body.
     */
    private fun setRequestBodyStr(jsonStr: String?): RequestBody? {
        return if (jsonStr != null) {
            RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), jsonStr)
        } else {
            null
        }
    }

    fun log(str: String){
        val retrofit = Retrofit.Builder().apply {
            baseUrl("https://tracelog.example/")
            client(getClient())
            callbackExecutor(mExec)
        }.build()
        val yjxApi = retrofit.create(JianshuApiService::class.java)
        val uStr = setRequestBodyStr(str)
        //①、拿到网络请求类JianshuApiService
        yjxApi.postRawBody("https://tracelog.example/log_api/statistics/log",uStr)
            //②、异步的方式访问服务器并相应结果
            .enqueue(object : Callback<ResponseBody?> {
                override fun onFailure(call: Call<ResponseBody?>?, t: Throwable) {
                    val errMsg = "onFailure errMsg: " + t.message
                }
                override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>) {
                    if (LogUtil.isEnabled()) {
                        val threadMsg = "onResponse " + Thread.currentThread().name
                    }
                    // Non-2xx responses fall through here without reading the body.
                    if (response.isSuccessful()) {
                        try {
                            // A missing body throws a NullPointerException, which the catch below
                            // handles like any other read failure.
                            val respString = String(response.body()?.bytes() ?: throw NullPointerException())
                            if (LogUtil.isEnabled()) {
                                val respMsg = "onResponse respString:  $respString"
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            )
    }
}
