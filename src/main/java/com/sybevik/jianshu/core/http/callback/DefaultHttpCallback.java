/*
 * Gives HttpCallback a default that ignores success, error lists and completion. On failure it
 * posts the message as a toast over BusinessBus, unless the message is empty or the code is 2, 3,
 * 6, 7 or 104.
 */
package com.sybevik.jianshu.core.http.callback;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.error.Error;

import java.util.List;

import jianshu.foundation.bus.BusinessBus;

public class DefaultHttpCallback<T> implements HttpCallback<T> {

    @Override
    public void onSuccess(T result) {

    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        // The skipped codes match BaseResponseObserver.isNeedHandle; keep both lists in step.
        switch (errorCode) {
            case 3:
            case 2:
            case 7:
            case 104:
            case 6:
                // 这些错误码由 CommonErrorInterceptor 统一处理，不弹 toast
                return;
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            BusinessBus.post(null, "mainApps/showToast", errorMessage);
        }
    }

    @Override
    public void failedErrors(List<Error> errorList) {
    }

    @Override
    public void onCompleted() {

    }
}
