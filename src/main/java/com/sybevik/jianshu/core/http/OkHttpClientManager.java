package com.sybevik.jianshu.core.http;

import okhttp3.OkHttpClient;

/**
 * The client file downloads go through: HttpClientManager's plain client (no API headers or cache,
 * a longer read timeout).
 */
public final class OkHttpClientManager {

    private OkHttpClientManager() {
    }

    public static OkHttpClient getOkHttpClient() {
        return HttpClientManager.getInstance().getSimpleOkHttpClient();
    }
}
