package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * One parsed response, wrapped so that a null body can still travel through Rx.
 */
public class BaseResponseModel<T> implements Serializable {

    private T t;

    public BaseResponseModel(T t) {
        this.t = t;
    }

    public T getT() {
        return t;
    }
}
