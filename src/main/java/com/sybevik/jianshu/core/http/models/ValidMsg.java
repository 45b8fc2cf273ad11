package com.sybevik.jianshu.core.http.models;

import java.util.List;

/**
 * Response carrying a list of errors, each pairing a numeric code with its message text.
 */
public class ValidMsg extends ResponseBean {

    public static class ErrorBean {
        public int code;
        public String message;
    }

    private static final long serialVersionUID = 1L;
    public List<ErrorBean> error;

}
