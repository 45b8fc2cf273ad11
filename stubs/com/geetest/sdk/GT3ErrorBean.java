// Stand-in for the Geetest SenseBot (GT3) captcha SDK's error report.
package com.geetest.sdk;

public class GT3ErrorBean {
    public String errorCode;
    public String errorDesc;
    public String challenge;

    public GT3ErrorBean(String errorCode, String errorDesc, String challenge) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
        this.challenge = challenge;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorDesc + " (challenge " + challenge + ")";
    }
}
