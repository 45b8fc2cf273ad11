package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * What the captcha dialog returns once the user has passed it.
 */
public class GeetestResultModel implements Serializable {
    public String geetest_challenge;
    public String geetest_validate;
    public String geetest_seccode;
}
