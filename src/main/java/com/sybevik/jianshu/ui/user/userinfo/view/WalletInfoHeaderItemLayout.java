/*
 * Builds the wallet header: the balance, a top-up action that leads through ChargeDialog to a
 * payment screen, a withdraw link and an attention line. initViews finds the views and wires their
 * clicks to this layout's onClick, which dispatches by view id. Top-up shows a lazily created
 * dialog; confirming a positive amount posts amount and channel through ApiManager, and the
 * returned body is passed as charge JSON to a WXPayEntryActivity started from the hosting
 * UserWalletActivity. setData renders the balance from cents.
 */
package com.sybevik.jianshu.ui.user.userinfo.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.reward.ChargeDialog;
import com.sybevik.jianshu.ui.h5.H5Activity2;
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.urlroute.UrlRouter;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.SettingsUtil;

import okhttp3.ResponseBody;

public class WalletInfoHeaderItemLayout extends LinearLayout implements View.OnClickListener {
    private TextView cashCountView;
    private TextView topUpView;
    private TextView withdrawView;
    private TextView attentionView;

    private final Context context;
    /**
     * Set only when the context is a UserWalletActivity; the progress helpers do nothing
     * otherwise.
     */
    private UserWalletActivity activity;
    /**
     * Created on the first top-up click and reused after that.
     */
    private ChargeDialog rechargeDialog;

    public WalletInfoHeaderItemLayout(Context context) {
        this(context, null);
    }


    public WalletInfoHeaderItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public WalletInfoHeaderItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (context instanceof UserWalletActivity) {
            this.activity = (UserWalletActivity) context;
        }
    }


    /**
     * Call after inflation; the top-up and withdraw views are used unchecked, while the attention
     * view may be absent.
     */
    public void initViews() {
        cashCountView = (TextView) findViewById(R.id.wallet_cash_count);
        topUpView = (TextView) findViewById(R.id.wallet_icon_top_up);
        withdrawView = (TextView) findViewById(R.id.wallet_icon_withdraw_cash);
        attentionView = (TextView) findViewById(R.id.wallet_tv_attention);
        setupAttentionText();//设置提示文字

        //设置点击事件
        topUpView.setOnClickListener(this);
        withdrawView.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.wallet_icon_top_up:
                showRechargeDialog();
                break;
            case R.id.wallet_icon_withdraw_cash:
                openWithdraw();
                break;
            // Reached only when setupAttentionText found the attention view and attached this
            // listener.
            case R.id.wallet_tv_attention:
                openAttention();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void openAttention() {
        UrlRouter.openUrl(context, "");
    }

    /**
     * 显示充值对话框并设置监听事件
     */
    private void showRechargeDialog() {
        EventTracker.trackEventAndLog(context, "click_my_wallet_recharge");
        if (rechargeDialog == null) {
            rechargeDialog = new ChargeDialog(context, new OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {

                    // Only a positive amount sends a request; the dialog is dismissed either way.
                    long money = rechargeDialog.getMoney();
                    if (money > 0) {
                        // Stays null unless the chosen method is ALI_PAY or WX_WALLET.
                        String channel = null;
                        SettingsUtil.PAY_METHOD payMethod = rechargeDialog.getPayMethod();
                        if (payMethod == SettingsUtil.PAY_METHOD.ALI_PAY) {
                            channel = "alipay";
                        } else if (payMethod == SettingsUtil.PAY_METHOD.WX_WALLET) {
                            channel = "";
                        }
                        requestRecharge(money, channel);
                    }
                    rechargeDialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        rechargeDialog.show();
    }

    private void requestRecharge(long money, String channel) {
        // Paired with hideProgress in onCompleted.
        showProgress();

        Map<String, String> param = new HashMap<String, String>();
        param.put("amount", String.valueOf(money));
        param.put("channel", channel);
        ApiManager.getInstance().postLogs(param, new DefaultHttpCallback<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    // A read failure is only printed, so no payment screen opens.
                    String chargeJson = responseBody.string().trim();
                    launchPayment(chargeJson);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A failed request only shows the topUp_failed toast.
                SafeToast.showShort(context, context.getString(R.string.topUp_failed));
            }
        });
    }

    private void showProgress() {
        if (activity != null) {
            activity.showLargeProgress();
        }
    }

    private void hideProgress() {
        if (activity != null) {
            activity.dismissLargeProgress();
        }
    }

    /**
     * Targets WXPayEntryActivity under this app's package, passes the charge JSON under the
     * PaymentActivity CHARGE extra, and starts it with request code 14 from the hosting activity.
     */
    private void launchPayment(String chargeJson) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", chargeJson);
        activity.startActivityForResult(intent, 14);
    }

    private void openWithdraw() {
        // The withdraw page opens before the click is logged.
        H5Activity2.launch(context, ApiUrls.withdrawals);
        EventTracker.trackEventAndLog(context, "click_my_wallet_withdraw");
    }

    /**
     * The balance is in cents, e.g. 2550 becomes 25.5 before formatting with
     * jianshu_balance_wallet; null data or a missing view leaves the text unchanged.
     */
    public void setData(WalletInfoRb walletInfoRb) {
        if (null == walletInfoRb) return;
        int financialAmount = walletInfoRb.getBalance(); // 简书钱包余额
        if (null != cashCountView) {
            double cashCount = financialAmount * 1.0 / 100;
            String balanceText = String.format(context.getString(R.string.jianshu_balance_wallet), cashCount);
            cashCountView.setText(balanceText);
        }
    }

    private void setupAttentionText() {
        SpannableString ss = new SpannableString("");
        // The color span covers characters 11 to 16 and is applied only when the text has at least
        // 17 characters, which keeps setSpan within range.
        if (ss.length() >= 17) ss.setSpan(new ForegroundColorSpan(getResources().getColor(com.sybevik.jianshu.R.color.color_3194d0)),
                11, // 指定开始位置(从0开始，包括0)
                17, // 指定结束位置(不包括)
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click listener is attached here, so the attention line responds only when its view
        // was found.
        if(attentionView!=null) {
            attentionView.setText(ss);
            attentionView.setOnClickListener(this);
        }
    }
}
