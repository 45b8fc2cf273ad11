package com.obrovan.jshulib.pay;

import android.app.Activity;
import android.content.Intent;

import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.jspay.manager.PayManager;

/**
 * The pay helper of the novel screen: jspay's PayManager, which starts the payment of an order and
 * reads its result, plus the pay type the result is reported with and a progress shown while the
 * order is made.
 */
public class PayHelper extends PayManager {

    private static CancelableProgressDialog payProgress;
    private String payType;

    public PayHelper(Activity activity) {
        super(activity);
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void pay(BuyRespModel model) {
        dismissPayProgress();
        startPay(model);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, PayResultListener listener) {
        listener.setPayType(payType);
        onActivityResult(requestCode, resultCode, data, listener);
    }

    public static void showPayProgress(Activity activity) {
        dismissPayProgress();
        payProgress = new CancelableProgressDialog(activity, false);
        payProgress.show();
    }

    public static void dismissPayProgress() {
        if (payProgress != null) {
            payProgress.dismiss();
            payProgress = null;
        }
    }
}
