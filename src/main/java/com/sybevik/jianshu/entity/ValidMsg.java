/*
 * Base response carrying a list of error entries, each a numeric code with a message.
 */
package com.sybevik.jianshu.entity;

import java.util.List;

public class ValidMsg extends BaseResponData {
    private static final long serialVersionUID = 1L;
    public List<ErrorBean> error;

    public static class ErrorBean {
        public int code;
        public String message;
    }
}
