package com.welvodor.overseas.ad.request;

// 请求回调接口
public interface RequestListener<T> {
    // 请求成功回调
    void onSuccess(T result);
}
