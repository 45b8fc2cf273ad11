/*
 * Shows a tip dialog where the user picks or enters an amount from a grid of preset options, then
 * confirms payment shown as the shell balance method. Price models, note, message and target must
 * be set before the dialog is shown, because onCreate builds the candy list and labels from them.
 * The adapter's amount callback keeps the amount in step with the input. The confirm button either
 * runs payClickListener or starts RewardBalanceActivity with the target, amount and note.
 */
package com.sybevik.jianshu.jspay.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.models.Candy;
import com.sybevik.jianshu.core.http.models.RewardShellResp;
import com.sybevik.jianshu.core.http.models.h5.JsbHitPaymentH5Obj;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.adapter.RewardInfoAdapter;
import com.sybevik.jianshu.jspay.reward.RewardBalanceActivity;
import com.sybevik.jianshu.jspay.util.PriceFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.util.KeyboardUtil;
import jianshu.foundation.util.NumberParseUtil;
import jianshu.foundation.util.ParseUtil;
import jianshu.foundation.util.SettingsUtil;

public class RewardPayDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private String targetId;
    /**
     * Amount sent on confirm. Only the adapter's amount callback writes it, and confirmation
     * requires it to be above zero.
     */
    private long amount;
    private String note;
    private TextView payMoneyView;
    private List<Candy> candies = new ArrayList<>();
    private View.OnClickListener payClickListener;
    private String message;
    private List<JsbHitPaymentH5Obj.PriceModel> priceModels;

    public RewardPayDialog(Activity activity) {
        super(activity, R.style.CommonWidthDialog);
        // Defaults to empty, so a note is present for the payment screen even if setNote is never
        // called.
        note = "";
        this.activity = activity;
    }

    private String formatAmount(String amount) {
        return amount + "贝";
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks that ViewUtils reports as rapid repeats are dropped, but they are still recorded
        // for analytics.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int i1 = v.getId();
        if (i1 == R.id.tv_cancel_reward) {
            dismiss();
        } else if (i1 == R.id.tv_confirm_pay) {
            // The keyboard is hidden in both outcomes: payment and rejection.
            KeyboardUtil.hideKeyboard(v);
            // A zero amount is rejected with a toast and the dialog stays open.
            if (amount > 0) {
                dismiss();
                // A non-null payClickListener takes over the click. Otherwise the payment screen
                // is started with the target, amount and note.
                if (payClickListener != null) {
                    payClickListener.onClick(v);
                } else {
                    RewardBalanceActivity.startForProductPay(activity, targetId, amount, note);
                }
            } else {
                SafeToast.showResId(activity, R.string.input_money_illegal);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_jsb_hit_pay);
        // Must run before createShellResp and setItems, because both read candies.
        buildCandies();
        ViewUtils.setTextOrGone(note, (TextView) findViewById(R.id.tv_title));
        ViewUtils.setTextOrGone(message, (TextView) findViewById(R.id.tv_message));
        findViewById(R.id.tv_cancel_reward).setOnClickListener(this);
        findViewById(R.id.tv_confirm_pay).setOnClickListener(this);

        RecyclerView candyRecyclerView = findViewById(R.id.candy_recyclerview);
        // Candies are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        candyRecyclerView.setLayoutManager(gridLayoutManager);
        candyRecyclerView.setHasFixedSize(true);
        RewardShellResp rewardShellResp = createShellResp();
        RewardInfoAdapter adapter = new RewardInfoAdapter(1001, rewardShellResp);
        candyRecyclerView.setAdapter(adapter);
        adapter.setItems(candies);
        payMoneyView = findViewById(R.id.tv_pay_money);
        // The label uses the fixed shell method and is not written to settings.
        showPayMethod(getPayMethod(), false);
        adapter.setAmountListener(new RewardInfoAdapter.OnAmountChangedListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onAmountChanged(String price) {
                // Any input starting with "0" counts as zero, so "0.5" gives 0. Otherwise the
                // value is scaled by 1000 and rounded to a whole thousandth: "2.01" gives 2010.
                if (!TextUtils.isEmpty(price) && !price.startsWith("0")) {
                    amount = Math.round(NumberParseUtil.parseDoubleOrDefault(price) * 1000);
                    payMoneyView.setText(formatAmount(price));
                } else {
                    amount = 0;
                    payMoneyView.setText(formatAmount("0"));
                }
            }
        });
    }

    /**
     * Sets the minimum amount from the first candy's count, scaled by 1000 like the entered
     * amount. A first count that parses to 2 gives 2000.0.
     */
    private RewardShellResp createShellResp() {
        RewardShellResp rewardShellResp = null;
        if (candies != null) {
            rewardShellResp = new RewardShellResp();
            double min_bean_cost = ParseUtil.parseDouble(candies.get(0).count);
            rewardShellResp.setMin_amount(min_bean_cost * 1000);
        }
        return rewardShellResp;
    }

    /**
     * Each price model becomes a candy labelled through formatWei with second argument 1. One
     * final candy "0" with argument 2 is appended. A null list leaves candies empty.
     */
    private void buildCandies() {
        if (priceModels != null) {
            for (JsbHitPaymentH5Obj.PriceModel price : priceModels) {
                candies.add(new Candy(PriceFormatter.formatWei(price.getAmount()), 1));
            }
            candies.add(new Candy("0", 2));
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Must be called before the dialog is shown, since buildCandies reads the list only once, in
     * onCreate.
     */
    public void setPriceModels(List<JsbHitPaymentH5Obj.PriceModel> priceModels) {
        this.priceModels = priceModels;
    }

    public SettingsUtil.PAY_METHOD getPayMethod() {
        return SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL;
    }

    /**
     * Maps each of the four listed methods to its label resource. Any other value throws
     * IllegalArgumentException.
     */
    private int getPayMethodTextRes(SettingsUtil.PAY_METHOD payMethod) {
        switch (payMethod) {
            case ALI_PAY:
                return R.string.reward_pay_with_alipay;
            case WX_WALLET:
                return R.string.reward_pay_with_wx;
            case JIAN_SHU_BALANCE:
                return R.string.reward_pay_with_jianshu_balance;
            case JIAN_SHU_SHELL:
                return R.string.reward_pay_with_jianshu_shell_balance;
            default:
                throw new IllegalArgumentException("no such pay method");
        }
    }

    /**
     * Passing true also saves the method through SettingsUtil. onCreate passes false, so showing
     * the dialog leaves the saved preference unchanged.
     */
    private void showPayMethod(SettingsUtil.PAY_METHOD payMethod, boolean saveToSettings) {
        String text = getContext().getString(getPayMethodTextRes(payMethod));
        TextView tv = findViewById(R.id.tv_pay_method);
        tv.setText(text);
        if (saveToSettings) {
            SettingsUtil.setPayMethod(getContext(), payMethod);
        }
    }
}
