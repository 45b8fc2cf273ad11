/*
 * Model holding a single has_error flag read from a response.
 */
package com.sybevik.jianshu.core.http.models;

public class ErrorMobile {
    public boolean has_error;
}
