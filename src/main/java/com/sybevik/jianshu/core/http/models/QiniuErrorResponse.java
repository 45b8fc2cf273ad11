package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * The error an image upload to the storage service answers.
 */
public class QiniuErrorResponse implements Serializable {
    private String error;

    public String getError() {
        return error;
    }
}
