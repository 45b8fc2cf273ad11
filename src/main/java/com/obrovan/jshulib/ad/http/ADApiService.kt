/*
 * Declares the Retrofit endpoints for ad traffic; each method takes its URL per call through @Url,
 * so an absolute URL replaces the Retrofit base URL.
 */
package com.obrovan.jshulib.ad.http

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ADApiService {

    @Headers("Content-Type:text/plain; charset=UTF-8")
    @POST
    fun requestADTrace(@Url url: String, @Body params: String): Observable<Any>

    @GET
    fun requestTrackerUrl(@Url url: String): Observable<ResponseBody>

    @GET
    @Streaming
    fun downloadFileSync(@Url fileUrl: String): Observable<ResponseBody>
}
