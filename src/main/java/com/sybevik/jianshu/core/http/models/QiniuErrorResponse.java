package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class QiniuErrorResponse implements Serializable {
    private String error;

    public String getError() {
        return error;
    }
}
