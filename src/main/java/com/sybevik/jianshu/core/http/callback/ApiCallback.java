package com.sybevik.jianshu.core.http.callback;

import java.util.List;

/**
 * The callback older screens pass: only onSuccess must be written; failures get the default
 * handling of DefaultHttpCallback. HttpCallback is one.
 */
public interface ApiCallback<T> {

    void onSuccess(T result);

    default void onFailure(int errorCode, String errorMessage) {
        new DefaultHttpCallback<T>().onFailure(errorCode, errorMessage);
    }

    default void onCompleted() {
    }

    default void failedErrors(List<com.sybevik.jianshu.core.http.error.Error> errorList) {
    }
}
