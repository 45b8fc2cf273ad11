package com.sybevik.jianshu.core.http.config;

import com.sybevik.jianshu.core.http.endpoint.ApiHost;

/**
 * The API host for addresses built by hand (requests made outside Retrofit), taken from ApiHost when this
 * class is first used, so a host set at start-up (a custom host, or the test server) applies.
 */
public class ApiEndpoints {

    public static final String BASE_URL = ApiHost.apiBaseUrl;
}
