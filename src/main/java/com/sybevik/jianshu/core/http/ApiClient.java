package com.sybevik.jianshu.core.http;

/**
 * The name some screens use for the app's API requests, which ApiManager makes.
 */
public class ApiClient {

    private ApiClient() {
    }

    public static ApiManager getInstance() {
        return ApiManager.getInstance();
    }
}
