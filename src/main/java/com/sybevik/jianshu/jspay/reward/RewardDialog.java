/*
 * Shows a reward dialog whose amount comes from a three-column grid of preset values. It also has
 * an optional message, a payment-method label and, for one dialog type, a line about the handling
 * fee and the amount received. The constructor's type, 1002 by default, chooses the setup: 1001
 * fixes the method to JIAN_SHU_SHELL and scales amounts by 1000, while 1002 reads the stored
 * method and scales by 100. onCreate runs setupByType, initCandies and setupRecyclerView in that
 * order, and the adapter's amount callback updates rewardAmount, the label and the fee line.
 * Confirming hands off to the pay listener, which can read getRewardAmount(), getPayMethod() and
 * getMessage().
 */
package com.sybevik.jianshu.jspay.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.Candy;
import com.sybevik.jianshu.core.http.models.RewardShellResp;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.adapter.RewardInfoAdapter;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.util.PriceFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.ParseUtil2;
import jianshu.foundation.util.SettingsUtil;
import jianshu.foundation.util.SettingsUtil.PAY_METHOD;

/**
 * 简书钱包的打赏对话框
 */

public class RewardDialog extends Dialog implements PayManager.PayMethodUpdateListener, View.OnClickListener {

    private Activity activity;

    private View.OnClickListener payListener;
    /**
     * Amount in the type's scaled units: the preset value times 1000 for 1001, times 100 for 1002.
     * A value of 0 means nothing valid is selected and blocks confirmation.
     */
    private long rewardAmount;
    /**
     * Set in setupByType only for types 1001 and 1002, and replaced later by onUpdatePayMethod.
     */
    private PAY_METHOD payMethod;
    private EditText messageInput;
    private PayMethodChangeListener payMethodChangeListener;
    private TextView amountText;
    private List<Candy> candies;

    /**
     * 1001 or 1002 selects the setup and the amount scale; any other value matches no case in the
     * switches.
     */
    private int dialogType;

    /**
     * For type 1001 this must be set through setShellResp before the dialog is shown, because
     * setupByType reads its handling fee during onCreate.
     */
    private RewardShellResp shellResp;
    private TextView transferInfoText;

    public RewardDialog(Context context, long rewardAmount) {
        // Defaults to type 1002.
        this(context, rewardAmount, 1002);
    }

    public RewardDialog(Context context, long rewardAmount, int type) {
        super(context, R.style.MySimpleDialog);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        this.dialogType = type;
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.candy_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        RewardInfoAdapter candyAdapter = new RewardInfoAdapter(dialogType, shellResp);
        recyclerView.setAdapter(candyAdapter);
        // candies must already be filled, which holds because onCreate calls initCandies first.
        candyAdapter.setItems(candies);
        findViewById(R.id.tv_cancel_reward).setOnClickListener(this);
        findViewById(R.id.tv_confirm_pay).setOnClickListener(this);
        findViewById(R.id.tv_change_pay_method).setOnClickListener(this);

        amountText = (TextView) findViewById(R.id.tv_pay_money);
        messageInput = (EditText) findViewById(R.id.input_leave_message);

        // Passes false so that showing the value just loaded does not write it back to settings.
        showPayMethod(payMethod, false);
        candyAdapter.setAmountListener(new RewardInfoAdapter.OnAmountChangedListener() {
            @SuppressLint("")
            @Override
            public void onAmountChanged(String amount) {
                // Empty input or a value starting with "0" resets the amount to 0. Otherwise the
                // string is parsed as a whole number and scaled by type; for example, "5" gives
                // 5000 for 1001 and 500 for 1002.
                if (!TextUtils.isEmpty(amount) && !amount.startsWith("0")) {
                    switch (dialogType) {
                        case 1001:
                            rewardAmount = ParseUtil2.parseLongOrDefault(amount) * 1000L;
                            break;
                        case 1002:
                            rewardAmount = ParseUtil2.parseLongOrDefault(amount) * 100L;
                            break;
                    }
                    amountText.setText(formatAmountText(amount));
                } else {
                    rewardAmount = 0L;
                    amountText.setText(formatAmountText("0"));
                }
                // Refreshes the fee line after every change. It returns at once while that line is
                // invisible, as it is for 1002.
                updateTransferInfo();
                // Takes focus off the message box after each selection.
                messageInput.clearFocus();
            }
        });
    }

    private void setupByType() {
        // Looked up first because updateTransferInfo in the 1001 branch, and later the amount
        // callback, both read it.
        transferInfoText = (TextView) findViewById(R.id.tv_transfer_info);
        switch (dialogType) {
            case 1001:
                payMethod = PAY_METHOD.JIAN_SHU_SHELL;
                ImageView icon = (ImageView) findViewById(R.id.img_icon);
                icon.setImageResource(R.drawable.icon_admire_shell);
                int handling_fee = shellResp.getHandling_fee();
                // A zero handling fee hides the fee line, which also makes every later
                // updateTransferInfo call a no-op.
                if (handling_fee == 0) {
                    transferInfoText.setVisibility(View.INVISIBLE);
                } else {
                    transferInfoText.setVisibility(View.VISIBLE);
                }
                findViewById(R.id.tv_change_pay_method).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_title)).setText("");
                updateTransferInfo();
                break;
            case 1002:
                // Type 1002 uses the method saved through SettingsUtil.setPayMethod, which
                // showPayMethod writes on later changes.
                payMethod = SettingsUtil.getPayMethod(getContext());
                ((ImageView) findViewById(R.id.img_icon)).setImageResource(R.drawable.ic_candy);
                transferInfoText.setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_change_pay_method).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_title)).setText("");
                break;
        }
    }

    @SuppressLint("")
    private void updateTransferInfo() {
        // INVISIBLE covers type 1002 and the zero-fee case of 1001.
        if (transferInfoText.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (shellResp != null && transferInfoText != null) {
            double min_amount = shellResp.getMin_amount();

            int handling_fee = shellResp.getHandling_fee();
            String tip = "";
            // Above the minimum, the fee and the amount minus the fee are each divided by 1000;
            // rewardAmount 5000 with fee 100 gives 0.1 and 4.9. Otherwise the minimum divided by
            // 1000 is shown through PriceFormatter.formatThreeDecimals.
            if (rewardAmount > shellResp.getMin_amount()) {
                float fee_repeData = handling_fee / 1000.0f;
                float actualReachAmount = (rewardAmount - handling_fee) / 1000.0f;
                tip = fee_repeData + "的手续费，实际到账" + actualReachAmount + "";
            } else {
                String minAmount = PriceFormatter.formatThreeDecimals(min_amount / 1000);
                tip = "赠送金额不能低于" + minAmount + "";
            }
            transferInfoText.setText(tip);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are ignored but still reported to the tracker before returning.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_cancel_reward) {
            // Every branch first hides the keyboard opened for the message box.
            DeviceUiUtils.toggleKeyboardForView(messageInput, false);
            dismiss();
        } else if (id == R.id.tv_confirm_pay) {
            DeviceUiUtils.toggleKeyboardForView(messageInput, false);
            // Without a pay listener, a positive amount gets the same illegal-amount toast as a
            // zero amount.
            if (this.rewardAmount > 0) {
                if (payListener != null) {
                    payListener.onClick(v);
                } else {
                    SafeToast.showResId(activity, R.string.input_money_illegal);
                }
            } else {
                SafeToast.showResId(activity, R.string.input_money_illegal);
            }
        } else if (id == R.id.tv_change_pay_method) {
            DeviceUiUtils.toggleKeyboardForView(messageInput, false);
            // A registered listener takes over method selection. Otherwise, given an Activity,
            // SelectPayMethodActivity is started with request code 12 and the current method's
            // name.
            if (payMethodChangeListener != null) {
                payMethodChangeListener.onChanged();
            } else if (activity != null) {
                SelectPayMethodActivity.launch(activity, 12, payMethod.name(), true);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward);
        // Order matters: setupByType sets payMethod and transferInfoText, initCandies fills the
        // list, and setupRecyclerView then uses all three.
        setupByType();
        initCandies();
        setupRecyclerView();
    }

    @Override
    public void onUpdatePayMethod(String newPayMethod) {
        // valueOf throws IllegalArgumentException for an unknown name. A valid method is shown and
        // saved through showPayMethod with true.
        payMethod = PAY_METHOD.valueOf(newPayMethod);
        showPayMethod(payMethod, true);
    }

    private void initCandies() {
        // Five preset values plus a final "0" entry built with a different second argument; the
        // list is rebuilt on each onCreate.
        candies = new ArrayList<>();
        candies.add(new Candy("2", 1));
        candies.add(new Candy("5", 1));
        candies.add(new Candy("10", 1));
        candies.add(new Candy("20", 1));
        candies.add(new Candy("50", 1));
        candies.add(new Candy("0", 2));
    }

    public PAY_METHOD getPayMethod() {
        return payMethod;
    }

    public long getRewardAmount() {
        return this.rewardAmount;
    }

    /**
     * Returns this so that calls can be chained with setPayMethodChangeListener.
     */
    public RewardDialog setPayListener(View.OnClickListener payListener) {
        this.payListener = payListener;
        return this;
    }

    public RewardDialog setPayMethodChangeListener(PayMethodChangeListener payMethodChangeListener) {
        this.payMethodChangeListener = payMethodChangeListener;
        return this;
    }

    public void setShellResp(RewardShellResp shellResp) {
        this.shellResp = shellResp;
    }

    public interface PayMethodChangeListener {
        void onChanged();
    }

    /**
     * Reads messageInput, so it works only after onCreate has bound the views.
     */
    public String getMessage() {
        return messageInput.getText().toString().trim();
    }

    private String formatAmountText(CharSequence amount) {
        String text = "";
        switch (dialogType) {
            case 1001:
                text = "" + amount;
                break;
            case 1002:
                text = "" + amount;
                break;
            default:
                text = "" + amount;
                break;
        }
        return text;
    }

    private int getPayMethodStringRes(PAY_METHOD payMethod) {
        switch (payMethod) {
            case ALI_PAY:
                return R.string.reward_pay_with_alipay;
            case WX_WALLET:
                return R.string.reward_pay_with_wx;
            case JIAN_SHU_BALANCE:
                return R.string.reward_pay_with_jianshu_balance;
            case JIAN_SHU_SHELL:
                return R.string.reward_pay_with_jianshu_shell_balance;
        }
        // Reached only for a value outside the four handled constants.
        throw new IllegalArgumentException("no such pay method");
    }

    private void showPayMethod(PAY_METHOD payMethod, boolean isSavePayMethod) {
        // When isSavePayMethod is true, the shown method also becomes the stored default that
        // setupByType reads for type 1002 next time.
        String payMethodName = getContext().getString(getPayMethodStringRes(payMethod));
        ((TextView) findViewById(R.id.tv_pay_method)).setText(payMethodName);
        if (isSavePayMethod) {
            SettingsUtil.setPayMethod(getContext(), payMethod);
        }
    }
}
