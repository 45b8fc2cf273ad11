/*
 * Shows a reward payment confirmation dialog with the amount converted from cents and the selected
 * payment method, and hands confirmation to a ChargeListener. The method starts from the stored
 * charge preference. Tapping change queries the balance through PayManager with this dialog as
 * PayMethodUpdateListener, and onUpdatePayMethod then shows and stores any new method. When the
 * context is a RewardManagerActivity, that activity shows progress during the query and serves as
 * the toast context. The confirm listener can read the final choice through getPayMethod.
 */
package com.sybevik.jianshu.jspay.reward;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;

import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;

/** 赞赏支付对话框 */
public class RewardDialog2 extends Dialog implements PayManager.PayMethodUpdateListener, View.OnClickListener {

    /**
     * Amount in cents.
     */
    private long amount;
    private TextView payUsageView;
    private SettingsUtil.PAY_METHOD payMethod;
    private RewardDialog2.ChargeListener listener;
    /**
     * Null when the dialog is built from any other context; the progress helpers check for that.
     */
    private RewardManagerActivity activity;

    /**
     * Called only when the amount passes the range check in onClick; the listener performs the
     * actual charge.
     */
    public interface ChargeListener {
        void onConfirm(RewardDialog2 dialog);
    }

    /**
     * @param amount 钱数，以分为单位
     */
    public RewardDialog2(Context context, long amount, ChargeListener listener) {
        super(context, R.style.MySimpleDialog);
        this.listener = listener;
        this.amount = amount;
        // 获取当前的默认支付方式
        payMethod = SettingsUtil.getPayMethodOfCharge(context);

        if (context instanceof RewardManagerActivity) {
            activity = ((RewardManagerActivity) context);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward_user);

        adjustWindowWidth();

        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.tv_change).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm_charge).setOnClickListener(this);

        TextView payCountView = (TextView) findViewById(R.id.tv_pay_count);
        // Converts cents to yuan for the formatted string, e.g. 1999 becomes 19.99.
        double actualPayment = amount * 1.0 / 100;
        String format = String.format(getContext().getString(R.string.jianshu_balance_income), actualPayment);
        payCountView.setText(format);

        payUsageView = (TextView) findViewById(R.id.tv_pay_usage);
        // payUsageView must be assigned before this call, because showPayMethodText writes into
        // it.
        showPayMethodText(payMethod);
    }

    private void adjustWindowWidth() {
        // Screen width minus a 20dp margin on each side, e.g. 1080px at density 3 gives 1080 - 60
        // * 2 = 960px.
        int windowWidth = ScreenUtils.getScreenWidth() - DeviceUiUtils.dpToPx(20.0F) * 2;
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = windowWidth;
        window.setAttributes(layoutParams);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        // The change button does not switch the method directly; it starts the balance query,
        // whose outcome arrives through onUpdatePayMethod.
        if (id == R.id.tv_change) {
            chargeWithBalance();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_confirm_charge) {
            // Accepts 1 through 999999 cents. 1000000 or more shows the limit tip, and zero or
            // negative shows the illegal-input tip.
            if (amount > 0 && amount < 1000000) {
                if (listener != null)
                    listener.onConfirm(RewardDialog2.this);
            } else if (amount >= 1000000) {
                SafeToast.showResId(activity, R.string.charge_limits_tips);
            } else {
                SafeToast.showResId(activity, R.string.input_money_illegal);
            }
        }
    }

    @Override public void onUpdatePayMethod(String payMethod) {
        // valueOf throws IllegalArgumentException for a name that is not a PAY_METHOD constant.
        SettingsUtil.PAY_METHOD type = SettingsUtil.PAY_METHOD.valueOf(payMethod);

        // An unchanged method returns early, skipping the redraw and the preference write.
        if (type == this.payMethod) {
            return;
        }

        this.payMethod = type;
        showPayMethodText(type);
        // Persists the choice so the next dialog starts with this method.
        SettingsUtil.setPayMethodOfCharge(getContext(), type);
    }

    public SettingsUtil.PAY_METHOD getPayMethod() {
        return payMethod;
    }

    /**
     * 显示支付方式
     */
    private void showPayMethodText(SettingsUtil.PAY_METHOD type) {
        // Any method other than the three below leaves the text null, which clears the view.
        String payUsage = null;

        if (type == SettingsUtil.PAY_METHOD.ALI_PAY) {
            payUsage = getContext().getString(R.string.pay_with_alipay);
        } else if (type == SettingsUtil.PAY_METHOD.WX_WALLET) {
            payUsage = getContext().getString(R.string.pay_with_wx);
        } else if (type == SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE) {
            payUsage = getContext().getString(R.string.pay_with_jianshu_balance);
        }
        payUsageView.setText(payUsage);
    }

    private void chargeWithBalance() {
        // The progress indicator is hidden in onCompleted once the query ends.
        showActivityProgress();
        PayManager.queryBalanceAndNotify(activity, this, new DefaultHttpCallback<JianShuBalanceResponse>() {
            @Override public void onCompleted() {
                hideActivityProgress();
            }
        });
    }

    private void showActivityProgress() {
        if (activity != null) activity.showProgress();
    }

    private void hideActivityProgress() {
        if (activity != null) activity.hideProgress();
    }
}
