/*
 * Captcha challenge response: id, type and challenge data; isGeeTest compares type with "geetest"
 * and throws when type is null.
 */
package com.sybevik.jianshu.entity;

/**
 * 极验类型的图形验证码返回信息
 */

public class GeeTestCaptchaEntity {

    public String id;
    public GeeTestCaptchaData data;
    public String type;

    public boolean isGeeTest() {
        return type.equals("geetest");
    }

    public static class GeeTestCaptchaData {
        public String url;
        public String geetest_challenge;
        public String gt;
    }
}
