package com.sybevik.jianshu.core.http.models;

/**
 * Request body for a third-party login: provider name, authorization code and package source.
 */
public class WeChatLoginRequestModel extends RequestBean {

    public String provider;
    public String authorize_code;
    public String package_source;
}
