package com.sybevik.jianshu.core.http;

import com.sybevik.jianshu.core.http.apiservices.JianshuApiService;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;

import io.reactivex.ObservableTransformer;

/**
 * The name some screens know HttpClientManager's service and response wrapping by.
 */
public final class RetrofitManager {

    private RetrofitManager() {
    }

    public static JianshuApiService getApiService() {
        return HttpClientManager.getApiService();
    }

    public static <T> ObservableTransformer<T, BaseResponseModel<T>> wrapResponse() {
        return HttpClientManager.wrapResponse();
    }
}
