package com.sybevik.jianshu.geetest;

import android.content.Context;

import com.obrovan.wireless.login.widget.geetest.GeetestWrapper;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;

/**
 * Runs the captcha before a reset-password code is resent; the challenge and dialog are GeetestWrapper's.
 */
public class GeetestHelper implements GeetestWrapper.WrapperCallback {
    private final GeetestWrapper wrapper;
    private GeetestListener listener;

    private GeetestHelper(Context context) {
        wrapper = GeetestWrapper.create(context);
        wrapper.setListener(this);
    }

    public static GeetestHelper getInstance(Context context) {
        return new GeetestHelper(context);
    }

    public void setListener(GeetestListener listener) {
        this.listener = listener;
    }

    public void startVerify() {
        wrapper.startVerification();
    }

    @Override
    public void onGeetestWrapperResult(GeetestReqModel geetestReqModel) {
        if (listener != null) {
            listener.onGeetestValidated(geetestReqModel);
        }
    }

    @Override
    public void onStartGeetest() {
        if (listener != null) {
            listener.onGeetestReady();
        }
    }

    public interface GeetestListener {
        void onGeetestReady();

        void onGeetestValidated(GeetestReqModel geetest);
    }
}
