/*
 * Shows a wallet top-up dialog where the user types an amount in yuan and sees the current payment
 * method. The method can be changed through a ListDialog picker. The method is loaded from
 * SettingsUtil at construction and saved back whenever it changes. onCreate inflates the layout,
 * sets the width and binds the views. On confirm, the input is validated into fen and, if in
 * range, stored in money before the caller's listener runs, so that listener can read getMoney()
 * and getPayMethod().
 */
package com.sybevik.jianshu.jspay.reward;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.widget.ListDialog;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Pattern;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.ScreenUtils;
import jianshu.foundation.util.SettingsUtil;
import jianshu.foundation.util.SettingsUtil.PAY_METHOD;

/**
 * 简书钱包的充值
 */
public class ChargeDialog extends Dialog implements View.OnClickListener {

    private TextView payUsageText;
    private EditText moneyInput;
    private PAY_METHOD payMethod;

    /**
     * Input must match this pattern in full before it is parsed; a non-matching entry is treated
     * as 0, the invalid amount.
     */
    private final Pattern moneyPattern = Pattern.compile("");
    private View.OnClickListener confirmListener;
    /**
     * Last accepted amount in fen. It keeps its previous value, initially 0, when a confirm is
     * rejected.
     */
    private long money;
    /**
     * Set only when the context is an Activity; it serves as the toast context and is null
     * otherwise.
     */
    private Activity activity;

    public ChargeDialog(Context context, View.OnClickListener confirmListener) {
        super(context, R.style.MySimpleDialog);
        this.confirmListener = confirmListener;
        // The initial method comes from the stored charge preference, read before the views exist;
        // bindViews later displays it.
        payMethod = SettingsUtil.getPayMethodOfCharge(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    //获取并验证输入的金额，返回值为人民币分为单位：如1.00返回100
    private long getValidatedMoney() {
        String moneyString = moneyInput.getText().toString();
        if (moneyString.trim().length() > 0 && moneyPattern.matcher(moneyString).matches()) {
            //使用正则表达式验证输入
            try {
                double yuan = Double.parseDouble(moneyString);
                // Rounding instead of casting keeps a binary fraction from losing a cent: 0.29 *
                // 100 is 28.999999999999996 as a double, which rounds to 29 but would truncate to
                // 28.
                return Math.round(yuan * 100);
            } catch (Exception e) {
                LogUtil.logVerboseFor(this, "getValidatedMoney " + DeviceUiUtils.getStackTraceString(e));
            }
        }
        // Blank, non-matching and unparseable input all return 0, which onClick reports as an
        // illegal amount.
        return 0;
    }

    private void bindViews() {
        findViewById(R.id.tv_change).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm_charge).setOnClickListener(this);
        payUsageText = (TextView) findViewById(R.id.tv_pay_usage);
        moneyInput = (EditText) findViewById(R.id.input_money);

        // Needs payUsageText, so it must run after the findViewById calls above.
        showPayMethodLabel(payMethod);
    }

    /**
     * Dialog宽度为屏幕宽度-40dp
     */
    private void adjustDialogWidth() {
        int widthPx = ScreenUtils.getScreenWidth();
        // Subtracts 20dp on each side. For example, a 1080px-wide screen where 20dp is 60px gives
        // 960px.
        int innerWidthPx = widthPx - DeviceUiUtils.dpToPx(20.0F) * 2;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = innerWidthPx;
        window.setAttributes(params);
    }

    private void showPayMethodPicker() {
        Context context = getContext();
        String dialogTitle = context.getString(R.string.select_pay_method);
        String[] imageItems = new String[]{context.getString(R.string.wx_wallet), context.getString(R.string.alipay)};
        int[] colorDrawables = {};
        ListDialog dialog = ListDialog.createDialog(context, dialogTitle, imageItems, colorDrawables, new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, View view, int index) {
                // Index 0 maps to WX_WALLET and 1 to ALI_PAY, matching the order of imageItems;
                // any other index falls back to JIAN_SHU_BALANCE.
                String payMethod = (index == 0 ? PAY_METHOD.WX_WALLET.name()
                        : (index == 1 ? PAY_METHOD.ALI_PAY.name() : PAY_METHOD.JIAN_SHU_BALANCE.name()));
                changePayMethod(payMethod);
            }
        });
        dialog.show();
    }

    public long getMoney() {
        return money;
    }

    public PAY_METHOD getPayMethod() {
        return payMethod;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_change) {
            showPayMethodPicker();
        } else if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_confirm_charge) {
            long money = getValidatedMoney();
            // Amounts are in fen, so the accepted range is 0.01 to 9999.99 yuan. At 1000000 fen
            // (10000.00 yuan) or more the limit tip is shown; zero, including any invalid input,
            // gets the illegal-amount tip.
            if (money > 0 && money < 1000000) {
                // Stored before the listener is called so that getMoney() returns this value
                // inside it.
                this.money = money;
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            } else if (money >= 1000000) {
                SafeToast.showResId(activity, R.string.charge_limits_tips);
            } else {
                SafeToast.showResId(activity, R.string.input_money_illegal);
            }
        }
        // Runs for every click, whichever branch was taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_charge);
        adjustDialogWidth();
        bindViews();
    }


    public void changePayMethod(String newPayMethod) {
        // valueOf throws IllegalArgumentException for a name that is not a PAY_METHOD constant.
        PAY_METHOD targetPayMethod = PAY_METHOD.valueOf(newPayMethod);
        // Picking the current method does nothing, so neither the label nor the stored preference
        // is rewritten.
        if (targetPayMethod == payMethod)
            return;
        payMethod = targetPayMethod;
        showPayMethodLabel(payMethod);
        SettingsUtil.setPayMethodOfCharge(getContext(), payMethod);
    }

    private void showPayMethodLabel(PAY_METHOD payMethod) {
        String payMethodName = null;
        if (payMethod == PAY_METHOD.ALI_PAY) {
            payMethodName = getContext().getString(R.string.pay_with_alipay);
        } else if (payMethod == PAY_METHOD.WX_WALLET) {
            payMethodName = getContext().getString(R.string.pay_with_wx);
        } else if (payMethod == PAY_METHOD.JIAN_SHU_BALANCE) {
            payMethodName = getContext().getString(R.string.pay_with_jianshu_balance);
        }
        // A method other than the three checked leaves payMethodName null, and null is passed to
        // the label.
        payUsageText.setText(payMethodName);
    }
}
