/*
 * Response bean carrying a single integer sign state status.
 */
package com.sybevik.jianshu.core.http.models;

public class SignStateModel extends ResponseBean {
    public int status;
}
