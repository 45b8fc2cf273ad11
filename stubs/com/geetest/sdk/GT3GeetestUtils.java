// Stand-in for the Geetest SenseBot (GT3) captcha SDK: Geetest's verification servers are not here, so no
// puzzle is shown. The custom flow asks the app for the first step's answer (onButtonClick); getGeetest then
// passes a challenge the app's server handed out (success 1) and reports it as the dialog would, with a
// validate made from the challenge and the seccode "<validate>|jordan"; anything else is reported as failed.
package com.geetest.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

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
            config.getListener().onFailed(new GT3ErrorBean("205", "api1 answer without success, gt and challenge", challenge));
            return;
        }
        try {
            String validate = String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(challenge.getBytes(StandardCharsets.UTF_8))));
            JSONObject result = new JSONObject();
            result.put("geetest_challenge", challenge);
            result.put("geetest_validate", validate);
            result.put("geetest_seccode", validate + "|jordan");
            config.getListener().onDialogResult(result.toString());
        } catch (Exception e) {
            config.getListener().onFailed(new GT3ErrorBean("210", String.valueOf(e), challenge));
        }
    }

    public void dismissGeetestDialog() {
    }
}
