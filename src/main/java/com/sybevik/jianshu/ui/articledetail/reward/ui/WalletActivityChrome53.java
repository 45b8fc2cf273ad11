/*
 * Wallet screen that shows the user's balance, tops it up through a payment flow, and links to a
 * help page and the transaction history. The balance is fetched once in onCreate and stored in
 * cents. A top-up runs in order: the reward dialog supplies an amount and a pay method,
 * submitDeposit posts them to the signed deposit URL, and the server's response is handed as a
 * charge to a payment activity started with request code 3. onActivityResult then adds the
 * remembered pendingAmount to the local balance on success, or shows a toast for the other
 * outcomes. Request code 1 passes a chosen pay method back into the dialog.
 */
package com.sybevik.jianshu.ui.articledetail.reward.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.api.BackgroundColor;
import com.sybevik.jianshu.base.BaseActivity;
import com.sybevik.jianshu.base.request.JianshuRequest;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.config.ApiUrls;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.ui.apph5browser.AppH5Activity;
import com.sybevik.jianshu.ui.apph5browser.H5Pages;
import com.sybevik.jianshu.ui.apph5browser.inner_browser.BrowserActivity;
import com.sybevik.jianshu.util.StringCrypto;
import com.sybevik.jianshu.util.VolleyUtil;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;

/**
 * Both balance and pendingAmount are in cents, and the balance text shows them divided by 100.
 */
@Deprecated
public class WalletActivityChrome53 extends BaseActivity implements View.OnClickListener{

    private Toolbar toolbar;
    private RewardDialog rewardDialog;
    private LoadingDialog progressDialog;
    /**
     * Set from the server response and then raised locally after each successful payment; it is
     * never re-fetched.
     */
    private long balance;
    private TextView balanceText;
    /**
     * Holds only the most recent deposit amount. It is credited when a "success" result arrives,
     * so a second deposit started before the first result returns overwrites it.
     */
    private long pendingAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_chrome53);
        initViews();
        loadBalance();
    }

    private void initViews() {

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView tvToolbarTitle = (TextView)findViewById(R.id.toolbar_tv);
        TextView tvToolbarAdd = (TextView)findViewById(R.id.toolbar_add);
        ImageView ivNav = (ImageView)findViewById(R.id.iv_nav);

        tvToolbarTitle.setText(R.string.wallet);
        tvToolbarAdd.setVisibility(View.VISIBLE);
        tvToolbarAdd.setText(R.string.withdraw_clash_help);
        ivNav.setImageResource(R.drawable.zw_icon_back);

        ivNav.setOnClickListener(this);
        tvToolbarAdd.setOnClickListener(this);
        findViewById(R.id.tv_charge).setOnClickListener(this);
        findViewById(R.id.tv_view_trade_record).setOnClickListener(this);

        progressDialog = new LoadingDialog(this, false);
        balanceText = (TextView)findViewById(R.id.tv_balance);
    }

    public void updateBalanceText(long amount){
        double balance = amount * 1.0 / 100;
        String fmtBalance = String.format("\uffe5%1$.2f", balance);
        balanceText.setText(fmtBalance);
    }

    private void addBalance(long amount) {
        balance += amount;
        updateBalanceText(balance);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_nav:
                onBackPressed();
                break;
            case R.id.toolbar_add:
                // The help article opens in an in-app screen when tryOpenInApp accepts it, and
                // otherwise in the inner browser.
                if(!BackgroundColor.tryOpenInApp("http://www.writing-app.example/p/72f326961ab3", this)) {
                    BrowserActivity.open(this, "http://www.writing-app.example/p/72f326961ab3");
                }
                break;
            case R.id.tv_charge:
                // The dialog is built once and reused, so later top-ups go through the same
                // listener and dialog state.
                if(rewardDialog == null) {
                    rewardDialog = new RewardDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long returnedMoney = rewardDialog.getAmount();
                            // An amount of zero or less skips the deposit, but the dialog is still
                            // dismissed below.
                            if(returnedMoney > 0) {
                                Preferences.PayMethod payMethod = rewardDialog.getPayMethod();
                                // 1. 充值
                                String channel = null;
                                // Any pay method other than these two leaves channel null, which
                                // is sent as-is in the form parameters.
                                if(payMethod == Preferences.PayMethod.ALI_PAY) {
                                    channel = "alipay";
                                } else if(payMethod == Preferences.PayMethod.WX_WALLET) {
                                    channel = "wx";
                                }
                                // Must be stored before the request because the payment result
                                // arrives later in onActivityResult, where this value is the
                                // amount credited.
                                pendingAmount = returnedMoney;
                                submitDeposit(returnedMoney, channel);
                            }
                            rewardDialog.dismiss();
                        }
                    });
                }
                rewardDialog.show();

                break;
            case R.id.tv_view_trade_record:
                AppH5Activity.open(this, H5Pages.TRADE_RECORD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1. pay method chosen for the reward dialog
        if (requestCode == 1 && resultCode == RESULT_OK && rewardDialog != null) {
            String payMethodName = data.getStringExtra("payMethod");
            rewardDialog.onPayResult(payMethodName);
        }
        // 2. pay result of the ping++ payment activity
        else if(requestCode == 3 && resultCode == RESULT_OK) {
            // Only these four result strings are handled; any other value does nothing.
            String result = data.getExtras().getString("pay_result");
            if (result.equals("success")) {
                // Credits the amount locally instead of reloading, so the displayed balance
                // reflects the client's own sum.
                addBalance(pendingAmount);
                ToastUtil.show(this, R.string.charge_success, Toast.LENGTH_LONG);
            } else if (result.equals("fail")) {
                ToastUtil.show(this, "充值失败", Toast.LENGTH_LONG);
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                Logger.e(this, "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
            } else if (result.equals("invalid")) {
                ToastUtil.show(this, "未找到相应的支付渠道", Toast.LENGTH_LONG);
            } else if(result.equals("cancel")) {
                ToastUtil.show(this, R.string.canceled_pay, Toast.LENGTH_LONG);
            }
        }
    }

    private void loadBalance() {

        showProgressDialog();
        // The balance field and text change only on success; on failure the text keeps its layout
        // value. The dialog is hidden in onCompleted.
        ApiClient.getInstance().getBalance(new ApiCallback<JianShuBalanceResponse>() {

            @Override
            public void onSuccess(JianShuBalanceResponse model) {
                WalletActivityChrome53.this.balance = model.balance;
                updateBalanceText(model.balance);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(WalletActivityChrome53.this, R.string.get_jianshu_balance_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                hideProgressDialog();
            }
        });
    }

    /**
     * The signed URL carries no query parameters; amount and channel travel as POST form fields
     * through getParams. A successful response body is passed whole to startWxPay as the charge.
     */
    private void submitDeposit(final long money, final String channel) {
        showProgressDialog();
        String url = ApiUrls.BASE_URL + "/wallet/deposit?";
        url = StringCrypto.sign(url);
        RequestQueue requestQueue = VolleyUtil.getQueue(this);
        JianshuRequest request = new JianshuRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        startWxPay(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A server message is shown when the error carries a response body; errors
                        // without one show the generic reward_failed text.
                        if(error.networkResponse != null && error.networkResponse.data != null) {
                            String json = new String(error.networkResponse.data);
                            Logger.d("MSGG", "error json " + json);
                            try {
                                Pay.RewardError rewardError = new Gson().fromJson(json, Pay.RewardError.class);
                                // Uses the first error's message; an empty list or unparsable JSON
                                // throws and falls back to the generic text.
                                String message = rewardError.error.get(0).message;
                                ToastUtil.show(WalletActivityChrome53.this, message, Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                ToastUtil.show(WalletActivityChrome53.this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
                            }
                        } else {
                            ToastUtil.show(WalletActivityChrome53.this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("amount", String.valueOf(money));
                params.put("channel", channel);
                return params;
            }
        };

        // Hides the dialog whether the deposit succeeded or failed, before or while the payment
        // screen takes over.
        request.setCallback(new JianshuRequest.Callback() {
            @Override
            public void onFinished(boolean isSuccess) {
                hideProgressDialog();
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }


    /**
     * Launches the component named packageName + ".wxapi.WXPayEntryActivity" for every channel,
     * not only "wx". Request code 3 is what routes its result to the pay-result branch of
     * onActivityResult.
     */
    private void startWxPay(String charge) {
        Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, 3);
    }

    private void showProgressDialog() {
        // The isShowing check stops a second show when loadBalance and submitDeposit overlap.
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        progressDialog.dismiss();
    }
}
