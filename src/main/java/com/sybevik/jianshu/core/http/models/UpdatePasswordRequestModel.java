/*
 * Request bean with the current password, the new one and its confirmation.
 */
package com.sybevik.jianshu.core.http.models;

public class UpdatePasswordRequestModel extends RequestBean {
    public String current_password;
    public String password;
    public String password_confirmation;
}
