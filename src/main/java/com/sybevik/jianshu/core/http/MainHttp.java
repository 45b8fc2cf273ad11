package com.sybevik.jianshu.core.http;

/**
 * The name the comment-detail screens know ApiManager by: they make the same requests through it.
 */
public final class MainHttp {

    private MainHttp() {
    }

    public static ApiManager getInstance() {
        return ApiManager.getInstance();
    }
}
