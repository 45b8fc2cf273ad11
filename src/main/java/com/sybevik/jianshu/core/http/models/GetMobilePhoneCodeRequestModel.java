/*
 * Request for a phone verification code, giving the number, country ISO code, delivery channel and
 * account-existence constraints.
 */
package com.sybevik.jianshu.core.http.models;

public class GetMobilePhoneCodeRequestModel extends RequestBean{
    /**
     * The only channel value defined in this class.
     */
    public static final String CHANNEL_SMS = "sms";
    public String mobile_number;
    public String country_iso_code;
    public String channel;
    public boolean force_user_exist;//是否强制账号存在
    public boolean force_user_nonexist;//是否强制账号不存在
}
