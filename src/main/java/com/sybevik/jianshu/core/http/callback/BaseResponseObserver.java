/*
 * Adapts an RxJava observer of BaseResponseModel responses into two hooks. onNext unwraps the
 * payload for the abstract onSuccess. Stream errors, and exceptions thrown by onSuccess, go to
 * onError(Throwable), which maps the exception type to an integer code and a message. Those values
 * reach onError(int, String, List), which posts the message as a toast over BusinessBus unless it
 * is empty or isNeedHandle rejects the code. Subclasses may override either hook.
 */
package com.sybevik.jianshu.core.http.callback;

import android.text.TextUtils;

import com.sybevik.jianshu.core.R;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.error.ResponseError;
import com.sybevik.jianshu.core.http.error.ResultException;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.annotation.Nullable;
import javax.net.ssl.SSLException;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.NetworkUtil;

import retrofit2.HttpException;

public abstract class BaseResponseObserver<T> implements Observer<BaseResponseModel<T>> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(BaseResponseModel<T> responseModel) {
        // An exception thrown by onSuccess is routed to onError rather than escaping the observer,
        // so a failing success handler still ends on the error path.
        try {
            onSuccess(responseModel.getT());
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {

        // -101 is the default code and is kept for UnknownHostException and ConnectException,
        // which only set a message. errorList stays null unless a ResultException carries one.
        int errorCode = -101;
        String errorMsg;
        List<Error> errorList = null;

        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            errorCode = ((HttpException) e).code();
            errorMsg = httpException.message();
            // The connectivity check overrides the HTTP status: with no network a 500, for
            // example, becomes -101 with the not-connected string. With a network, 504 keeps its
            // code but gets that same string.
            if (!NetworkUtil.isNetworkAvailable()) {
                errorCode = -101;
                errorMsg = AppState.getContext().getString(R.string.network_not_connected);
            } else if (errorCode == 504) {
                errorMsg = AppState.getContext().getString(R.string.network_not_connected);
            }
        } else if (e instanceof SSLException) {
            errorCode = -102;
            errorMsg = AppState.getContext().getString(R.string.ssl_exception_network_connection);
        } else if (e instanceof SocketTimeoutException) {
            errorCode = -103;
            errorMsg = AppState.getContext().getString(R.string.time_out);
        } else if (e instanceof UnknownHostException) {
            errorMsg = AppState.getContext().getString(R.string.unknow_host_exception);
        } else if (e instanceof ConnectException) {
            errorMsg = AppState.getContext().getString(R.string.network_connection_exception);
        } else if (e instanceof ResultException) {
            ResultException resultException = (ResultException) e;
            errorCode = resultException.errorCode;
            errorMsg = resultException.errorMessage;
            ResponseError responseError = resultException.authError;
            if (responseError != null) {
                errorList = responseError.error;
            }
        } else {
            // Any other throwable gets code 0 and its own message, which may be null; an empty or
            // null message means onError(int, ...) shows no toast.
            errorCode = 0;
            errorMsg = e.getMessage();
        }

        onError(errorCode, errorMsg, errorList);
    }

    @Override
    public void onComplete() {

    }

    public void onError(int errorCode, @Nullable String errorMessage, @Nullable List<Error> errorList) {
        if (!TextUtils.isEmpty(errorMessage) && isNeedHandle(errorCode)) {
            BusinessBus.post(null, "mainApps/showToast", errorMessage);
        }
    }

    /**
     * Returns false for codes 2, 3, 6, 7 and 104, so none of them produces a toast; the set
     * matches the switch in DefaultHttpCallback.onFailure and should change together with it.
     */
    private boolean isNeedHandle(int errorCode) {
        switch (errorCode) {
            case 3:
            case 2:
            case 7:
            case 104:
            case 6:
                // 这些错误码由 CommonErrorInterceptor 统一处理，不弹 toast
                return false;
            default:
                return true;
        }
    }

    /**
     * Receives only the unwrapped payload; anything it throws is reported through
     * onError(Throwable).
     */
    public abstract void onSuccess(T result);

}
