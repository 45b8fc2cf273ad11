/*
 * Response data whose error list holds entries, each with an integer code and a message.
 */
package com.sybevik.jianshu.api.entity;

import java.util.List;

public class ValidMsg extends BaseResponData {

    private static final long serialVersionUID = 1L;

    public List<ErrorBean> error;

    public static class ErrorBean {

        public int code;
        public String message;
    }
}
