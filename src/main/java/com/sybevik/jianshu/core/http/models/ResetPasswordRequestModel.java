/*
 * Password reset request: sign-in name, country ISO code, password, Geetest data and a code.
 */
package com.sybevik.jianshu.core.http.models;

public class ResetPasswordRequestModel extends RequestBean{

    public String sign_in_name;
    public String country_iso_code;
    public String password;
    public GeetestReqModel geetest;
    public String code;
}
