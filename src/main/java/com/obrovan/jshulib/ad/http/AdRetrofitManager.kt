/*
 * Builds and holds two Retrofit instances for ad calls, which differ only in timeouts and retry
 * policy, and hands out ADApiService proxies from the one chosen by request type. Release builds
 * assemble their own OkHttpClient with the error and header interceptors and the shared connection
 * pool. Debug builds take a client from BusinessBus instead, so none of these settings apply
 * there. Callers reach it through the companion's lazily created instance.
 */
package com.obrovan.jshulib.ad.http

import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated
import com.sybevik.jianshu.core.http.converter.json.JsonConverterFactory
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.debug.BuildTypeChecker
import jianshu.foundation.util.ScreenUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

class AdRetrofitManager {
    private val retrofit: Retrofit
    private val restitutionRetrofit: Retrofit

    init {
        fun obtainOKHttpClient(type: Int): OkHttpClient {
            if (BuildTypeChecker.isDebug()) {
                return BusinessBus.post(null, "debug/ad_okhttp_client") as OkHttpClient
            } else {
                return OkHttpClient.Builder()
                        .dns(HttpDnsUpdated)
                        .addInterceptor(AdErrorInterceptor())
                        .addInterceptor(ADHeaderInterceptor(ScreenUtils.getUserAgent()))
                        .connectTimeout(if (type == REQUEST_TYPE_RESTITUTION) TIME_OUT_RESTITUTION.toLong() else TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
                        .readTimeout(if (type == REQUEST_TYPE_RESTITUTION) TIME_OUT_RESTITUTION.toLong() else TIME_OUT.toLong(), TimeUnit.MILLISECONDS)
                        .connectionPool(HttpClientManager.connectionPool)
                        .retryOnConnectionFailure(retryOnConnectionFailure(type))
                        .build()
            }
        }

        fun buildRetrofit(type: Int): Retrofit {
            return Retrofit.Builder()
                    .baseUrl(TEMP_AD_REQUEST_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(JsonConverterFactory.create())
                    .client(obtainOKHttpClient(type))
                    .build()
        }

        retrofit = buildRetrofit(REQUEST_TYPE_COMMON)
        restitutionRetrofit = buildRetrofit(REQUEST_TYPE_RESTITUTION)
    }

    /**
     * Restitution requests are not retried on connection failure, so together with their 1 s
     * timeouts a failed connect reaches the caller quickly.
     */
    fun retryOnConnectionFailure(retrofitType: Int): Boolean {
        return retrofitType != REQUEST_TYPE_RESTITUTION
    }


    fun obtainADApi(type: Int): ADApiService {
        // Any type other than REQUEST_TYPE_RESTITUTION gets the common instance; create builds a
        // new proxy on each call.
        return (if (type == REQUEST_TYPE_RESTITUTION) restitutionRetrofit else retrofit).create(ADApiService::class.java)
    }

    companion object {
        private val TEMP_AD_REQUEST_URL = "https://wwww.obrovan.com/"

        const val REQUEST_TYPE_COMMON = 1001
        const val REQUEST_TYPE_RESTITUTION = 1002

        private const val TIME_OUT = 3 * 1000

        private const val TIME_OUT_RESTITUTION = 1 * 1000
        private var cachedInstance: AdRetrofitManager? = null

        /**
         * Created on first access and reused after that.
         */
        val instance: AdRetrofitManager
            get() {
                if (cachedInstance == null) {
                    cachedInstance = AdRetrofitManager()
                }
                return cachedInstance!!
            }
    }

}
