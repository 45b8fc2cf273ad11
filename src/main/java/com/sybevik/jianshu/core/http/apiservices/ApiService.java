package com.sybevik.jianshu.core.http.apiservices;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The download call the update downloader makes with its own Retrofit (JianshuApiService's
 * streamFileFromUrl under the name it knows the service by).
 */
public interface ApiService {

    @GET
    @Streaming
    Call<ResponseBody> streamFileFromUrl(@Url String fileUrl);
}
