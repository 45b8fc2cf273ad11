/*
 * Turns payment outcomes reported through PayManager's callback into short toasts. Cancel, failure
 * and unknown results each show a string resource. An invalid method shows a version-too-old
 * message for WX_WALLET or ALI_PAY, and success shows nothing here.
 */
package com.sybevik.jianshu.jspay.callback;

import android.content.Context;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

public class PayResultHandler implements PayManager.PayResultCallback {
    private Context mContext;

    public PayResultHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onSuccess(BuyRespModel model) {

    }

    @Override
    public void onCancel() {
        SafeToast.showShort(mContext, mContext.getString(R.string.pay_cancle));
    }

    @Override
    public void onFial(String errorMsg, String extraInfo) {
        SafeToast.showShort(mContext, mContext.getString(R.string.pay_fail));
        // The error details go to the log only when logging is enabled; the user sees just the
        // generic failure message.
        if (LogUtil.isEnabled()) {
            LogUtil.logInfo("MSGG", "errorMsg " + errorMsg + ", extraMsg " + extraInfo);
        }
    }

    @Override
    public void onInvalid(SettingsUtil.PAY_METHOD method_item) {
        // Methods other than WX_WALLET and ALI_PAY show no message.
        switch (method_item) {
            case WX_WALLET:
                SafeToast.showShort(mContext, mContext.getString(R.string.wechat_version_too_old));
                break;
            case ALI_PAY:
                SafeToast.showShort(mContext, mContext.getString(R.string.alipay_version_too_old));
                break;
        }
    }

    @Override
    public void onUnknown() {
        // Uses the same failure text as onFial.
        SafeToast.showShort(mContext, mContext.getString(R.string.pay_fail));
    }
}
