/*
 * Hands out Retrofit service proxies backed by one lazily built Retrofit instance using Gson,
 * RxJava 2 adapters and a cached OkHttp client; the first createService call builds it and later
 * calls reuse it.
 */
package com.sybevik.jianshu.core.http

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory as RxCallAdapterFactory
import com.sybevik.jianshu.core.http.endpoint.ApiHost
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {
    private val baseOkHttpClient = OkHttpClient()
    private var retrofit: Retrofit? = null
    private val gsonFactory = GsonConverterFactory.create()
    private val rxJava2CallAdapterFactory = RxCallAdapterFactory.create()
    private var okHttpClient: OkHttpClient? = null

    private fun getOkHttpClient(): OkHttpClient {
        if (okHttpClient == null) {
            val builder = baseOkHttpClient.newBuilder()
            okHttpClient = builder.build()
        }
        return okHttpClient!!
    }

    fun <T> createService(serviceClass: Class<T>): T {
        // The base URL is read only on this first call, so later changes to ApiHost.apiBaseUrl
        // never reach it; Retrofit needs a base URL ending in "/", hence the appended slash.
        if (retrofit == null) {
            val retrofitBuilder = Retrofit.Builder()
                    .baseUrl(ApiHost.apiBaseUrl + "/")
                    .addConverterFactory(gsonFactory)
                    .addCallAdapterFactory(rxJava2CallAdapterFactory)
                    .client(getOkHttpClient())
            retrofit = retrofitBuilder.build()
        }
        return retrofit!!.create(serviceClass)
    }
}
