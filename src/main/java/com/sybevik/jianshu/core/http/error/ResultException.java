package com.sybevik.jianshu.core.http.error;

import java.io.IOException;

/**
 * A request that the server answered with an error: the first error's code and message, and the
 * whole error body when there is one. An IOException, so interceptors may throw it.
 */
public class ResultException extends IOException {

    /**
     * The order-status poll raises this code while an order is still unpaid.
     */
    public static final int ORDER_NOT_PAID = 8001;

    public int errorCode;
    public String errorMessage;
    public ResponseError authError;

    public ResultException(int errorCode) {
        this(errorCode, "", null);
    }

    public ResultException(int errorCode, String errorMessage) {
        this(errorCode, errorMessage, null);
    }

    public ResultException(int errorCode, String errorMessage, ResponseError authError) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.authError = authError;
    }

    /**
     * True for an unpaid order, the one error that is worth asking again for.
     */
    public boolean isRetryError() {
        return errorCode == ORDER_NOT_PAID;
    }
}
