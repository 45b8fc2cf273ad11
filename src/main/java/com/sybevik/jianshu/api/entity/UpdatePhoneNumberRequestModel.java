/*
 * Phone number change request with country code and verification code.
 */
package com.sybevik.jianshu.api.entity;

public class UpdatePhoneNumberRequestModel extends RequestBean {

    public String mobile_number;
    public String country_iso_code;
    public String code;
}
