package com.obrovan.jshulib.pay;

import android.content.Context;

import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.jspay.callback.PayResultHandler;

/**
 * A payment's result for the screen that started it: failures and cancels show jspay's toasts, a
 * success reaches onPaySuccess with the pay type the PayHelper was given.
 */
public class PayResultListener extends PayResultHandler {

    private String payType;

    public PayResultListener(Context context) {
        super(context);
    }

    void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public void onSuccess(BuyRespModel model) {
        onPaySuccess(payType, model);
    }

    public void onPaySuccess(String payType, BuyRespModel model) {
    }
}
