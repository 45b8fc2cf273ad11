/*
 * Captcha descriptor: a type tag, an id and the data used to start a GeeTest challenge.
 */
package com.sybevik.jianshu.core.http.models;

public class GeeTestCaptchaEntity {
    public String id;
    public String type;
    public boolean isGeeTest(){
        return type.equals("geetest");
    }
    public GeeTestCaptchaData data;
    public static class GeeTestCaptchaData{
        public String gt;
        public String url;
        public String geetest_challenge;
    }
}
