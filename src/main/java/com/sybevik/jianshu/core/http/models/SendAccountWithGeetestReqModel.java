/*
 * Request carrying Geetest data together with sign_in_name and password.
 */
package com.sybevik.jianshu.core.http.models;

public class SendAccountWithGeetestReqModel  extends RequestBean{
    public GeetestReqModel geetest;
    public String sign_in_name;
    public String password;
}
