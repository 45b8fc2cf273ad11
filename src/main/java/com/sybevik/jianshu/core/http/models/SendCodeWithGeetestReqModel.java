/*
 * Extends GetMobilePhoneCodeRequestModel by adding one geetest field of Geetest data.
 */
package com.sybevik.jianshu.core.http.models;

public class SendCodeWithGeetestReqModel extends GetMobilePhoneCodeRequestModel{
    public GeetestReqModel geetest;
}
