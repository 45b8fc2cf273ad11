/*
 * Holds the request fields for changing a phone number: code, country ISO code and number.
 */
package com.sybevik.jianshu.core.http.models;

public class UpdatePhoneNumberRequestModel extends RequestBean {


    public String code;
    public String country_iso_code;
    public String mobile_number;
}
