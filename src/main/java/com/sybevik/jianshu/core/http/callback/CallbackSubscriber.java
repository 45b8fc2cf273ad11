/*
 * Builds three RxJava handlers around one HttpCallback and exposes them as public fields for a
 * caller to pass when subscribing. onNextConsumer unwraps each BaseResponseModel into
 * callback.onSuccess, and onErrorConsumer maps the throwable to a code and message for
 * callback.onFailure. onCompleteAction runs callback.onCompleted. A null callback makes every
 * handler a no-op, apart from the error consumer printing the stack trace. The error path also
 * ends with onCompleted, since an RxJava stream that errors does not go on to complete.
 */
package com.sybevik.jianshu.core.http.callback;

import com.sybevik.jianshu.core.R;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.error.ResponseError;
import com.sybevik.jianshu.core.http.error.ResultException;
import com.sybevik.jianshu.core.http.models.BaseResponseModel;

import io.reactivex.functions.Action;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLException;

import jianshu.foundation.AppState;
import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.event.SafeConsumer;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.NetworkUtil;

import retrofit2.HttpException;

/**
 * 默认客户端接口回调,即retrofit客户端访问请求结束时的回调
 *
 * @param <T>
 */
public class CallbackSubscriber<T> {
    /**
     * Raw SafeConsumer type; the instance assigned below expects BaseResponseModel<T>, so the
     * stream it is given must emit that type.
     */
    public SafeConsumer onNextConsumer;
    public SafeConsumer<Throwable> onErrorConsumer;
    public Action onCompleteAction;

    public CallbackSubscriber(final HttpCallback<T> callback) {

        // Exceptions thrown by onCompleted are posted to the bus's exception-reporting route
        // instead of reaching the stream.
        onCompleteAction = new Action() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                try {
                    callback.onCompleted();
                } catch (Throwable throwable) {
                    BusinessBus.post(null, "mainApps/postException2Bugly", throwable);
                }
            }
        };

        onNextConsumer = new SafeConsumer<BaseResponseModel<T>>() {
            @Override
            public void consume(BaseResponseModel<T> responseModel) {
                if (callback == null) {
                    return;
                }
                // Only the payload returned by getT() reaches the callback; the wrapper model is
                // dropped.
                callback.onSuccess(responseModel.getT());
            }
        };

        onErrorConsumer = new SafeConsumer<Throwable>() {
            @Override
            public void consume(Throwable e) {
                e.printStackTrace();
                // With the network up, an HttpException whose status is not 504 passes its own
                // status code and message to onFailure.
                if (e instanceof HttpException) {
                    int errorCode = ((HttpException) e).code();
                    // No network overrides whatever status the server returned, replacing it with
                    // -101 and the not-connected string.
                    if (!NetworkUtil.isNetworkAvailable()) {
                        errorCode = -101;
                        if (callback != null) {
                            String errorMessage = AppState.getContext().getString(R.string.network_not_connected);
                            callback.onFailure(errorCode, errorMessage);
                        }
                    } else if (errorCode == 504) {
                        // A 504 keeps its own status code but gets the same not-connected message.
                        if (callback != null) {
                            String errorMessage = AppState.getContext().getString(R.string.network_not_connected);
                            callback.onFailure(errorCode, errorMessage);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(errorCode, e.getMessage());
                        }
                    }
                } else if (e instanceof SSLException) {
                    if (callback != null) {
                        int errorCode = -102;
                        String errorMessage = AppState.getContext().getString(R.string.ssl_exception_network_connection);
                        callback.onFailure(errorCode, errorMessage);
                    }
                } else if (e instanceof SocketTimeoutException) {
                    if (callback != null) {
                        // Timeouts, unknown hosts and connection failures all report -101 here and
                        // differ only in message; SSL failures use -102.
                        int errorCode = -101;
                        String errorMessage = AppState.getContext().getString(R.string.time_out);
                        callback.onFailure(errorCode, errorMessage);
                    }
                } else if (e instanceof UnknownHostException) {
                    if (callback != null) {
                        int errorCode = -101;
                        String errorMessage = AppState.getContext().getString(R.string.unknow_host_exception);
                        callback.onFailure(errorCode, errorMessage);
                    }
                } else if (e instanceof ConnectException) {
                    if (callback != null) {
                        int errorCode = -101;
                        String errorMessage = AppState.getContext().getString(R.string.network_connection_exception);
                        callback.onFailure(errorCode, errorMessage);
                    }
                } else if (e instanceof ResultException) {
                    if (callback != null) {
                        ResultException resultException = (ResultException) e;
                        // onFailure runs first, and failedErrors follows only for a non-empty
                        // error list, so implementations can see onFailure with no detailed
                        // errors.
                        callback.onFailure(resultException.errorCode, resultException.errorMessage);
                        ResponseError responseError = resultException.authError;
                        if (responseError != null) {
                            List<Error> errorList = responseError.error;
                            if (errorList != null && errorList.size() > 0) {
                                callback.failedErrors(responseError.error);
                            }
                        }
                        if (LogUtil.isEnabled()) {
                            LogUtil.logVerboseFor(this, "SubscriberCallBack errorCode:" + resultException.errorCode + ", errorMessage:" + resultException.errorMessage);
                        }
                    }
                } else {
                    if (callback != null) {
                        // Any other throwable reports code 0 with its own message, which may be
                        // null.
                        callback.onFailure(0, e.getMessage());
                    }
                }
                // When a callback exists, every failure branch is followed by onCompleted, so
                // implementations get onFailure and then onCompleted on the error path.
                if (callback != null) {
                    callback.onCompleted();
                }
            }
        };
    }

}
