/*
 * Shows the wallet balance and the number of withdrawals in progress, opens web pages for records,
 * withdrawals and help, and runs a recharge flow. For a recharge, PayConfirmDialog supplies an
 * amount and a method, and requestCharge posts them to the deposit endpoint. The response body is
 * handed as a charge to a payment activity started with request code 3. onActivityResult then
 * reads "pay_result" and, on success, credits pendingCharge to the locally held balance. balance
 * and pendingCharge are shared by the load callback, the dialog listener and the result handler,
 * and one LoadingDialog2 covers all network calls.
 */
package com.sybevik.jianshu.ui.articledetail.reward.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.api.LinkOpener;
import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.base.request.JsonPostRequest;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.constant.ArticleUrls;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.config.ApiConfig;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.http.models.WithdrawalsProcessingCountRB;
import com.sybevik.jianshu.ui.apph5browser.AppH5Activity;
import com.sybevik.jianshu.ui.apph5browser.inner_browser.BrowserActivity;
import com.sybevik.jianshu.util.UrlBuilder;
import com.sybevik.jianshu.util.VolleyHelper;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.PayMethods.PayMethod;

public class WalletActivity extends BaseActivity3 implements View.OnClickListener {

    private Toolbar toolbar;
    private PayConfirmDialog payConfirmDialog;
    private TextView tvBalance;
    /**
     * Kept in the server's unit, which showBalance divides by 100; it is set by loadBalance and
     * raised by addBalance.
     */
    private long balance;
    private TextView tvWithdrawSchedule;
    private LoadingDialog2 loadingDialog;
    /**
     * Amount of the most recent confirmed recharge, written before the request so the result
     * handler can credit it; each new confirmation overwrites it.
     */
    private long pendingCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initViews();
        loadBalance();
        loadWithdrawalsProcessing();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tvToolbarTitle = (TextView) findViewById(R.id.toolbar_tv);
        TextView tvToolbarAdd = (TextView) findViewById(R.id.toolbar_add);
        ImageView ivNav = (ImageView) findViewById(R.id.iv_nav);
        tvToolbarTitle.setText(R.string.wallet);
        tvToolbarAdd.setVisibility(View.VISIBLE);
        tvToolbarAdd.setText(R.string.withdraw_clash_help);
        ivNav.setImageResource(R.drawable.zw_icon_back);
        ivNav.setOnClickListener(this);
        tvToolbarAdd.setOnClickListener(this);
        findViewById(R.id.tv_charge).setOnClickListener(this);
        findViewById(R.id.tv_view_trade_record).setOnClickListener(this);
        findViewById(R.id.tv_view_withdrawals).setOnClickListener(this);
        loadingDialog = new LoadingDialog2(this, false);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvWithdrawSchedule = (TextView) findViewById(R.id.tv_withdraw_schedule);
        tvWithdrawSchedule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The withdrawal-progress line opens the same transaction-records page as the records
            // entry.
            case R.id.tv_withdraw_schedule:
            case R.id.tv_view_trade_record:
                Analytics.track(this, "click_my_wallet_transaction_records");
                AppH5Activity.start(this, ArticleUrls.transactionRecordsUrl);
                break;
            case R.id.tv_view_withdrawals:
                AppH5Activity.start(this, ArticleUrls.withdrawalsUrl);
                Analytics.track(this, "click_my_wallet_withdraw");
                break;
            case R.id.tv_charge:
                Analytics.track(this, "click_my_wallet_recharge");
                // The dialog is built once and reused, and its listener reads the amount and
                // method at confirm time, so each confirmation uses the current entry.
                if (payConfirmDialog == null) {
                    payConfirmDialog = new PayConfirmDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            long returnedMoney = payConfirmDialog.getAmount();
                            // A zero or negative amount sends no request and only dismisses the
                            // dialog.
                            if (returnedMoney > 0) {
                                PayMethod payMethod = payConfirmDialog.getPayMethod();
                                String channel = null;
                                // The method is mapped to the channel string sent with the deposit
                                // request.
                                if (payMethod == PayMethod.ALI_PAY) {
                                    channel = "alipay";
                                } else if (payMethod == PayMethod.WX_WALLET) {
                                    channel = "wx";
                                }
                                pendingCharge = returnedMoney;
                                requestCharge(returnedMoney, channel);
                            }
                            payConfirmDialog.dismiss();
                        }
                    });
                }
                payConfirmDialog.show();
                break;
            case R.id.iv_nav:
                onBackPressed();
                break;
            case R.id.toolbar_add:
                // LinkOpener is tried first, and BrowserActivity opens the page only when openLink
                // returns false.
                if (!LinkOpener.openLink("https://www.wallet-help.example/p/72f326961ab3", this)) {
                    BrowserActivity.start(this, "https://www.wallet-help.example/p/72f326961ab3");
                }
                break;
        }
    }

    /**
     * Converts hundredths to a two-decimal amount, so 1999 becomes 19.99 and shows as ￥19.99.
     */
    public void showBalance(long balance) {
        double balanceyuan = ((double) balance) * 1.0 / 100;
        String fmtBalance = String.format("￥%1$.2f", balanceyuan);
        tvBalance.setText(fmtBalance);
    }

    /**
     * Adds to the stored balance and redraws it without fetching again, so the shown value
     * reflects the credit at once.
     */
    private void addBalance(long addMoney) {
        balance += addMoney;
        showBalance(balance);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3 is the request code used by startPayment; other codes and a non-OK result leave the
        // screen unchanged.
        if (requestCode == 3) {
            // 支付页面返回处理
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // Only the four values success, fail, invalid and cancel are handled; any other
                // value does nothing.
                if (result.equals("success")) {
                    // 支付成功
                    addBalance(pendingCharge);
                    ToastUtil.show(this, R.string.charge_success, Toast.LENGTH_LONG);
                } else if (result.equals("fail")) {
                    // 支付失败
                    ToastUtil.show(this, "充值失败", Toast.LENGTH_LONG);
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                    String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                    Logger.e(this, "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
                } else if (result.equals("invalid")) {
                    // 未找到支付渠道
                    ToastUtil.show(this, "未找到相应的支付渠道", Toast.LENGTH_LONG);
                } else if (result.equals("cancel")) {
                    // 用户取消支付
                    ToastUtil.show(this, R.string.canceled_pay, Toast.LENGTH_LONG);
                }
            }
        }
    }

    private void loadBalance() {
        showLoading();
        ApiClient.getInstance().fetchBalance(new HttpCallback<JianShuBalanceResponse>() {
            @Override
            public void onSuccess(JianShuBalanceResponse response) {
                showBalance(response);
            }

            public void showBalance(JianShuBalanceResponse model) {
                // Storing the fetched value gives addBalance the server figure to build on.
                balance = model.balance;
                // The qualified call is needed because this inner showBalance hides the activity's
                // method of the same name, so an unqualified call would not reach the long
                // overload.
                WalletActivity.this.showBalance(model.balance);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    private void loadWithdrawalsProcessing() {
        // Both loads call showLoading, and its isShowing check keeps a second call from showing
        // the dialog again.
        showLoading();
        ApiClient.getInstance().fetchWithdrawalsProcessingCount(new HttpCallback<WithdrawalsProcessingCountRB>() {
            @Override
            public void onSuccess(WithdrawalsProcessingCountRB response) {
                showWithdrawals(response);
            }

            public void showWithdrawals(WithdrawalsProcessingCountRB model) {
                // A null model or a count of zero hides the line.
                if (model != null && model.count > 0) {
                    // The count is wrapped in a red font tag and rendered by Html.fromHtml, so a
                    // count of 2 appears as a red 2 inside the formatted string.
                    String str = getString(R.string.withdrawals_processing_count, "<font color = \"#FF0000\">" + model.count + "</font>");

                    tvWithdrawSchedule.setVisibility(View.VISIBLE);
                    tvWithdrawSchedule.setText(Html.fromHtml(str));
                } else {
                    tvWithdrawSchedule.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    /**
     * money and channel are final so the anonymous getParams override can capture them.
     */
    private void requestCharge(final long money, final String channel) {
        showLoading();
        String url = UrlBuilder.build(ApiConfig.baseUrl + "/v2/wallet/deposit?");
        RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
        JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response body is passed on unparsed as the charge for the payment
                // activity.
                startPayment(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // With no response body, the generic reward_failed text is shown.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String json = new String(error.networkResponse.data);
                    Logger.debug("MSGG", "error json " + json);
                    try {
                        Pay.RewardError rewardError = new Gson().fromJson(json, Pay.RewardError.class);
                        // Only the first error entry's message is shown; malformed JSON, an empty
                        // list or a missing field throws, and the catch falls back to the generic
                        // text.
                        String message = rewardError.error.get(0).message;
                        ToastUtil.show(WalletActivity.this, message, Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        ToastUtil.show(WalletActivity.this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
                    }

                } else {
                    ToastUtil.show(WalletActivity.this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The amount goes as a decimal string in the server's unit, so 500 is sent as
                // "500".
                params.put("amount", String.valueOf(money));
                params.put("channel", channel);
                return params;
            }
        };
        // The loading dialog is hidden on every result, whatever isSuccess is.
        request.setOnRequestResultListener(new JsonPostRequest.RequestResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                hideLoading();
            }
        });
        // The tag is the activity's hash code, which marks requests issued by this instance in the
        // shared queue.
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    private void startPayment(String charge) {
        Intent intent = new Intent();
        String packageName = getPackageName();
        // The target is an activity class in this app's own package, addressed by name rather than
        // by class reference.
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        // The charge string is placed under the extra key the payment activity reads, and its
        // outcome returns to onActivityResult with request code 3.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        startActivityForResult(intent, 3);
    }

    private void showLoading() {
        // Checking isShowing first avoids calling show on a dialog that is already up when several
        // loads overlap.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }
}
