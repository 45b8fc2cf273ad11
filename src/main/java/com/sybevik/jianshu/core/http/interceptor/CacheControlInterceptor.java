package com.sybevik.jianshu.core.http.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import jianshu.foundation.util.NetworkUtil;

/**
 * Lets the HTTP cache answer when the device is offline, and stores a response for as long as the
 * request's own Cache-Control asks. Registered both as an application and a network interceptor.
 */
public class CacheControlInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetworkUtil.isNetworkAvailable()) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        Response response = chain.proceed(request);
        String cacheControl = request.header("Cache-Control");
        if (!TextUtils.isEmpty(cacheControl)) {
            response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl)
                    .build();
        }
        return response;
    }
}
