// Stand-in for the Geetest SenseBot (GT3) captcha SDK's callbacks, as GeetestWrapper overrides them.
package com.geetest.sdk;

public abstract class GT3Listener {

    public void onDialogReady(String duration) {
    }

    public void onDialogResult(String result) {
    }

    public abstract void onReceiveCaptchaCode(int code);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public abstract void onStatistics(String result);

    public abstract void onClosed(int num);

    public abstract void onSuccess(String result);

    public abstract void onButtonClick();
}
