/*
 * Password change request: current password, new password and its confirmation copy.
 */
package com.sybevik.jianshu.api.entity;

public class UpdatePasswordRequestModel extends RequestBean {

    public String current_password;
    public String password;
    public String password_confirmation;
}
