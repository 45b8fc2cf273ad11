package com.sybevik.jianshu.core.http;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Downloads a file (an update package, a library) from its full URL; the body is streamed, so the
 * caller reads and closes it.
 */
public interface DownloadApi {

    @GET
    @Streaming
    Call<ResponseBody> download(@Url String url);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);
}
