/*
 * Shows the wallet balance and lets the user top it up or open the transaction history. onCreate
 * loads the balance, which is held in cents and displayed in yuan. A top-up goes through a lazily
 * created PayDialog: a positive amount and the chosen channel are posted to the deposit endpoint.
 * The reply body is then handed as a charge to a payment activity started for request code 3.
 * onActivityResult handles both the pay method returned under request code 1 and the payment
 * outcome, and adds the pending amount to the shown balance only when the payment reports success.
 */
package com.sybevik.jianshu.pay.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.entity.JianShuBalanceResponse;
import com.sybevik.jianshu.entity.Pay;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 简书钱包主页
 */
public class WalletActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView balanceText;

    /**
     * Shared by the balance load and the deposit submission; showProgress and hideProgress control
     * it.
     */
    private MyProgressDialog progressDialog;
    /**
     * Created on the first top-up click and reused for every click after that.
     */
    private PayDialog payDialog;

    /**
     * Balance in cents, set from the server reply and raised locally after a successful payment.
     */
    private long balance;
    /**
     * Kept here because the payment result arrives later in onActivityResult, which needs this
     * amount to credit.
     */
    private long pendingAmount;  // 准备增加的余额

    public static void start(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_wallet);
        findViewById(R.id.tv_charge).setOnClickListener(this);
        findViewById(R.id.tv_view_trade_record).setOnClickListener(this);

        progressDialog = new MyProgressDialog(this, false);
        balanceText = (TextView) findViewById(R.id.tv_balance);

        loadBalance();
    }

    /**
     * 显示简书钱包余额
     *
     * @param totalAmount 总余额，单位为分
     */
    public void showBalance(long totalAmount) {
        // Converts cents to yuan: 1234 becomes 12.34 and is shown as "￥12.34". The two-decimal
        // format rounds anything finer.
        double amount = totalAmount * 1.0 / 100.0;
        String balanceStr = String.format("￥%1$.2f", amount);
        balanceText.setText(balanceStr);
    }

    /**
     * 增加余额
     */
    private void addBalance(long amount) {
        // Changes only the local copy; the balance is not fetched again from the server.
        balance += amount;
        showBalance(balance);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_charge:
                if (payDialog == null) {
                    payDialog = new PayDialog(this, 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Amount in cents as the dialog reports it. Zero or a negative amount
                            // closes the dialog without sending any request.
                            long monCent = payDialog.getAmount();
                            // 0元是无效的
                            if (monCent > 0) {
                                EditorSettings.PayMethod payMethod = payDialog.getPayMethod();
                                String channel = null;
                                // Only these two methods map to a channel string; any other method
                                // leaves channel null.
                                if (payMethod == EditorSettings.PayMethod.ALI_PAY) {
                                    channel = "alipay";
                                } else if (payMethod == EditorSettings.PayMethod.WX_WALLET) {
                                    channel = "wx";
                                }

                                // Stored before submitting so onActivityResult can credit it if
                                // the payment later succeeds. A second top-up overwrites it.
                                pendingAmount = monCent;
                                submitDeposit(monCent, channel);
                            }
                            payDialog.dismiss();
                        }
                    });
                }
                payDialog.show();
                break;
            case R.id.tv_view_trade_record:
                ViewTradeRecord.start(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 brings back a pay method chosen in SelectPayMethodActivity, handed to the
        // open dialog by its enum name. Code 3 brings the payment outcome under "pay_result".
        if (requestCode == 1 && resultCode == RESULT_OK && payDialog != null) {
            String payMethodName = data.getStringExtra("payMethod");
            payDialog.setPayMethod(payMethodName);
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            // Four outcomes are recognised: "success" credits pendingAmount, "fail" shows a toast
            // and logs error_msg and extra_msg, and "invalid" and "cancel" only show a toast. Any
            // other value does nothing.
            if (result.equals("success")) {
                addBalance(pendingAmount);
                ToastUtil.show(this, R.string.charge_success, Toast.LENGTH_LONG);
            } else if (result.equals("fail")) {
                ToastUtil.show(this, "充值失败", Toast.LENGTH_LONG);
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                LogUtil.error(this, "result "+ result + ", errorMsg "+ errorMsg+ ", extraMsg " +extraMsg);
            } else if (result.equals("invalid")) {
                ToastUtil.show(this, "未找到相应的支付渠道", Toast.LENGTH_LONG);
            } else if (result.equals("cancel")) {
                ToastUtil.show(this, R.string.canceled_pay, Toast.LENGTH_LONG);
            }
        }
    }

    private void loadBalance() {
        showProgress();
        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        String jianshuBalanceUrl = ApiUrls.getBalanceUrl();
        ApiRequest request = new ApiRequest(
                Request.Method.GET,
                jianshuBalanceUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogUtil.debug("MSGG", "reponse " + s);
                        try {
                            JianShuBalanceResponse result = new Gson().fromJson(s, JianShuBalanceResponse.class);
                            // The reply's balance is in cents and replaces the local value
                            // outright.
                            balance = result.balance;
                            showBalance(balance);
                        } catch (Exception e) {
                            // A reply that fails to parse is only logged, so the balance and its
                            // text stay as they were.
                            LogUtil.debug(this, KeyboardUtils.getStackTraceString(e));
                        }
                    }
                },
                new ApiErrorListener()
        );
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean success) {
                // Hides the dialog whether or not the request succeeded, and adds a toast only on
                // failure.
                hideProgress();
                if (!success) {
                    ToastUtil.show(WalletActivity.this, R.string.get_jianshu_balance_failed, Toast.LENGTH_LONG);
                }
            }
        });
        request.setTag(hashCode());
        queue.add(request);
        queue.start();
    }

    private void submitDeposit(final long amount, final String channel) {
        showProgress();
        // The shared query parameters go on the URL, while amount and channel travel as POST form
        // parameters from getParams.
        String url = ApiUrls.PAY_BASE_URL + "/wallet/deposit?";
        url = ApiUrls.appendCommonParams(url);

        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        ApiRequest submitRequest = new ApiRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The whole response body is passed on, unparsed, as the charge for the
                        // payment activity.
                        launchWxPay(s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The first error's message in the server's response body is shown, and
                        // reward_failed when there is no body or it cannot be parsed.
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            // new String(byte[]) decodes the body with the platform's default
                            // charset.
                            String errorJson = new String(volleyError.networkResponse.data);
                            LogUtil.debug("MSGG", "error json " + errorJson);
                            try {
                                Gson gson = new Gson();
                                Pay.RewardError result = gson.fromJson(errorJson, Pay.RewardError.class);
                                String errorMsg = result.error.get(0).message;
                                ToastUtil.show(WalletActivity.this, errorMsg, Toast.LENGTH_LONG);
                            } catch (Exception e) {
                                ToastUtil.show(WalletActivity.this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
                            }
                        } else {
                            ToastUtil.show(WalletActivity.this, getString(R.string.reward_failed), Toast.LENGTH_LONG);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("amount", String.valueOf(amount));
                params.put("channel", channel);

                return params;
            }
        };
        submitRequest.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean success) {
                // Hides the progress dialog once the request finishes, whichever listener ran.
                hideProgress();
            }
        });
        submitRequest.setTag(hashCode());
        queue.add(submitRequest);
        queue.start();

    }

    /**
     * Starts the activity named by this app's package plus ".wxapi.WXPayEntryActivity" for every
     * channel, and passes the charge under that extra key.
     */
    private void launchWxPay(String s) {
        String charge = s;
        Intent intent = new Intent();
        String packageName = getPackageName();
        //Pingpp的微信支付页面的包名采用的是当前支付应用的包名 + ".wxapi" + WXPayEntryActivity
        ComponentName componentName = new ComponentName(packageName,
                packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        // Request code 3 routes the outcome to the payment branch of onActivityResult.
        startActivityForResult(intent, 3);
    }

    private void showProgress() {
        // Skips show when the dialog is already visible, so overlapping requests do not show it
        // twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // The first request to finish dismisses the dialog, even if another request is still
        // running.
        progressDialog.dismiss();
    }

}
