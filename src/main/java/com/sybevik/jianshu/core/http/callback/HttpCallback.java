package com.sybevik.jianshu.core.http.callback;

import java.util.List;

//默认客户端接口回调,即retrofit客户端访问结束的回调
public interface HttpCallback<T> extends ApiCallback<T> {
    /**
     * 请求成功回调，可以在此处刷新UI
     *
     * @param result
     */
    void onSuccess(T result);

    /**
     * 请求失败错误回调方法，在此处获取错误码,可以在此处判断请求失败状态。
     *
     * @param errorCode 错误码
     */
    void onFailure(int errorCode, String errorMessage);

    /**
     * 请求已结束，请求失败或者成功后都会执行。
     */
    void onCompleted();

    /**
     * 请求失败的错误详细信息
     *
     * @param errorList
     */
    void failedErrors(List<com.sybevik.jianshu.core.http.error.Error> errorList);

}
