/*
 * client_id and openid start as empty strings, so they read as strings even when no value is
 * given.
 */
package com.sybevik.jianshu.core.http.models;

public class QQOpenIdResponse extends ResponseBean {
    public String client_id = "";
    public String openid = "";
}
