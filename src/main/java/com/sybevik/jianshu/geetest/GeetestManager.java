package com.sybevik.jianshu.geetest;

import android.content.Context;

import com.obrovan.wireless.login.widget.geetest.GeetestWrapper;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;

/**
 * Runs the captcha before a phone code is sent; the challenge and dialog are GeetestWrapper's.
 */
public class GeetestManager implements GeetestWrapper.WrapperCallback {
    private final GeetestWrapper wrapper;
    private GeetestCallback callback;

    private GeetestManager(Context context) {
        wrapper = GeetestWrapper.create(context);
        wrapper.setListener(this);
    }

    public static GeetestManager getInstance(Context context) {
        return new GeetestManager(context);
    }

    public void setCallback(GeetestCallback callback) {
        this.callback = callback;
    }

    public void startGeetest() {
        wrapper.startVerification();
    }

    @Override
    public void onGeetestWrapperResult(GeetestReqModel geetestReqModel) {
        if (callback != null) {
            callback.onGeetestResult(geetestReqModel);
        }
    }

    @Override
    public void onStartGeetest() {
        if (callback != null) {
            callback.enableSendButton();
        }
    }

    public interface GeetestCallback {
        void enableSendButton();

        void onGeetestResult(GeetestReqModel geetestReqModel);
    }
}
