package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A passed captcha, as requests that ask for one carry it.
 */
public class GeetestReqModel implements Serializable {
    public String challenge;
    public String validate;
    public String seccode;

    public static GeetestReqModel toGeetestReqModel(GeetestResultModel result) {
        GeetestReqModel model = new GeetestReqModel();
        model.challenge = result.geetest_challenge;
        model.validate = result.geetest_validate;
        model.seccode = result.geetest_seccode;
        return model;
    }
}
