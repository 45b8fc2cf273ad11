/*
 * Request body for binding a mobile number with a code, token and country code.
 */
package com.sybevik.jianshu.core.http.models;

public class BindPhoneNumberRequestModel extends RequestBean {
    public String mobile_number;
    public String code;
    public String token;
    public String country_iso_code;

    /**
     * Provider name constant for phone binding.
     */
    public interface Provider {
        String PHONE = "phone";
    }
}
