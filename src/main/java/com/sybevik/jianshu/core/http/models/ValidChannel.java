package com.sybevik.jianshu.core.http.models;

/**
 * Response holding one string per verification channel: email, SMS and voice.
 */
public class ValidChannel extends ResponseBean {

    public String email;
    public String sms;
    public String voice;

}
