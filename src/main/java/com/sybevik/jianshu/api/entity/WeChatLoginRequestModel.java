/*
 * Login request sending an authorization code together with its provider name.
 */
package com.sybevik.jianshu.api.entity;

public class WeChatLoginRequestModel extends RequestBean {
    public String authorize_code;
    public String provider;
}
