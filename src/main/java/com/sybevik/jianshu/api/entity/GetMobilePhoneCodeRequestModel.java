/*
 * Phone verification code request: number, country code, and two user-existence flags.
 */
package com.sybevik.jianshu.api.entity;

public class GetMobilePhoneCodeRequestModel extends RequestBean {
    public boolean force_user_nonexist;
    public boolean force_user_exist;

    public String mobile_number;
    public String country_iso_code;
}
