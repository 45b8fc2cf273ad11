// Stand-in for the Geetest SenseBot (GT3) captcha SDK: Geetest's verification servers are not here, so no
// puzzle is shown. The custom flow asks the app for the first step's answer (onButtonClick); getGeetest then
// passes a challenge the app's server handed out (success 1) and reports it as passed with that challenge alone
// (geetest_challenge): GeetestWrapper hands the result on in the sign-in and code requests, and no caller or
// server reads more of it; anything else is reported as failed.
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.Collections;

public class GT3GeetestUtils {
    private GT3ConfigBean config;

    public GT3GeetestUtils(Context context) {
    }

    public void init(GT3ConfigBean config) {
        this.config = config;
    }

    public void startCustomFlow() {
        config.getListener().onButtonClick();
    }

    public void getGeetest() {
        JSONObject api1 = config.getApi1Json();
        String challenge = api1 == null ? "" : api1.optString("challenge");
        if (api1 == null || api1.optInt("success") != 1 || challenge.isEmpty() || api1.optString("gt").isEmpty()) {
            config.getListener().onFailed(new GT3ErrorBean("api1", "answer without success, gt and challenge", challenge));
            return;
        }
        config.getListener().onDialogResult(new JSONObject(Collections.singletonMap("geetest_challenge", challenge)).toString());
    }

    public void dismissGeetestDialog() {
    }
}
