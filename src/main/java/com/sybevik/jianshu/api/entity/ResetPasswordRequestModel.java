/*
 * Password reset request: sign-in name, country code, verification code, new password.
 */
package com.sybevik.jianshu.api.entity;

public class ResetPasswordRequestModel extends RequestBean {

    public String country_iso_code;
    public String sign_in_name;
    public String code;
    public String password;
}
