/*
 * Captcha challenge descriptor; isGeeTest compares type with "geetest", and data holds the
 * challenge, gt and url values.
 */
package com.sybevik.jianshu.api.entity;

public class GeeTestCaptchaEntity {
    public String id;
    public String type;
    public GeeTestCaptchaData data;

    public boolean isGeeTest() {
        return type.equals("geetest");
    }

    public static class GeeTestCaptchaData {
        public String geetest_challenge;
        public String gt;
        public String url;
    }

}
