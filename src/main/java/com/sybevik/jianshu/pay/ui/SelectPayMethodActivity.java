/*
 * Lets the user pick a pay method and returns it to the caller through the activity result. start
 * launches it for a result, passing the current method's enum name and a flag for whether the
 * balance option appears. onCreate marks the current method as selected. When the balance option
 * is shown, onCreate also fetches the balance over the network, with a progress view visible until
 * the request completes. A click on any method's row or selector finishes with RESULT_OK and a
 * "payMethod" extra holding the chosen enum name, while Back finishes with RESULT_CANCELED and no
 * data.
 */
package com.sybevik.jianshu.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.entity.JianShuBalanceResponse;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

public class SelectPayMethodActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView alipayText;
    private TextView wxWalletText;
    private TextView jianshuBalanceText;
    /**
     * Assigned only when the balance option is shown; otherwise it stays null.
     */
    private TextView jianshuBalanceSelector;
    /**
     * Defaults to true when the launching Intent lacks the extra.
     */
    private boolean showJianshuBalance;
    private View progressView;

    /**
     * @param currPayMethodName 当前支付方式
     * @param showJianshuBalance 是否显示简书余额支付方式；如果不显示，则不会联网获取简书余额
     */
    public static void start(Activity activity, int requestCode, String currPayMethodName, boolean showJianshuBalance) {
        Intent intent = new Intent(activity, SelectPayMethodActivity.class);
        intent.putExtra("currPayMethodName", currPayMethodName);
        intent.putExtra("showJianshuBalance", showJianshuBalance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_pay_method);
        progressView = findViewById(R.id.linear_progress);

        showJianshuBalance = getIntent().getBooleanExtra("showJianshuBalance", true);

        findViewById(R.id.linear_alipay).setOnClickListener(this);
        findViewById(R.id.linear_wx).setOnClickListener(this);

        alipayText = (TextView) findViewById(R.id.tv_selector_alipay);
        alipayText.setOnClickListener(this);
        wxWalletText = (TextView) findViewById(R.id.tv_selector_wx_wallet);
        wxWalletText.setOnClickListener(this);

        if (showJianshuBalance) {
            findViewById(R.id.linear_jianshu).setOnClickListener(this);
            jianshuBalanceSelector = (TextView) findViewById(R.id.tv_selector_jianshu_balance);
            jianshuBalanceSelector.setOnClickListener(this);
            jianshuBalanceText = (TextView) findViewById(R.id.tv_jianshu_balane);
            // Shows a zero balance right away, so the row has text before the network reply
            // arrives.
            String jianshuBalance = String.format(getString(R.string.jianshu_balance), 0D);
            jianshuBalanceText.setText(jianshuBalance);
            loadJianshuBalance();
        } else {
            findViewById(R.id.linear_jianshu).setVisibility(View.GONE);
            // With no balance request to wait for, the progress view is hidden at once.
            hideProgress();
        }

        String payMethodName = getIntent().getStringExtra("currPayMethodName");
        // The extra must hold an exact constant name of EditorSettings.PayMethod, as produced by
        // name() in onClick, because valueOf matches it literally.
        EditorSettings.PayMethod currPayMehtod = EditorSettings.PayMethod.valueOf(payMethodName);
        updatePayMethodSelection(currPayMehtod);
    }

    private void updatePayMethodSelection(EditorSettings.PayMethod currPayMehtod) {
        // Only the current method's view is marked selected; the others keep whatever state the
        // layout gives them.
        switch (currPayMehtod) {
            case JIAN_SHU_BALANCE:
                jianshuBalanceSelector.setSelected(true);
                break;
            case ALI_PAY:
                alipayText.setSelected(true);
                break;
            case WX_WALLET:
                wxWalletText.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each method has two clickable views, its row and its selector text, and both lead to the
        // same result.
        switch (v.getId()) {
            case R.id.linear_alipay:
            case R.id.tv_selector_alipay:
                String alipay = EditorSettings.PayMethod.ALI_PAY.name();
                finishWithPayMethod(alipay);
                break;
            case R.id.linear_wx:
            case R.id.tv_selector_wx_wallet:
                String wx = EditorSettings.PayMethod.WX_WALLET.name();
                finishWithPayMethod(wx);
                break;
            case R.id.linear_jianshu:
            case R.id.tv_selector_jianshu_balance:
                String jianshu = EditorSettings.PayMethod.JIAN_SHU_BALANCE.name();
                finishWithPayMethod(jianshu);
                break;
        }
    }

    private void finishWithPayMethod(String payMethod) {
        Intent data = new Intent();
        // The choice travels as the enum name under "payMethod". WalletActivity reads this extra
        // in onActivityResult for request code 1.
        data.putExtra("payMethod", payMethod);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives an explicit cancel.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void loadJianshuBalance() {
        showProgress();
        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        String url = ApiUrls.getBalanceUrl();
        ApiRequest request = new ApiRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JianShuBalanceResponse response = new Gson().fromJson(s, JianShuBalanceResponse.class);
                            long totalAmount = response.balance;
                            // The server reports the balance in hundredths: 1234 becomes 12.34
                            // before it is formatted into the jianshu_balance string.
                            double jianshuBalance = totalAmount * 1.0 / 100.0;
                            String balanceText = String.format(getString(R.string.jianshu_balance), jianshuBalance);
                            jianshuBalanceText.setText(balanceText);
                        } catch (Exception e) {
                            LogUtil.debug("MSG", KeyboardUtils.getStackTraceString(e));
                        }
                    }
                },
                new ApiErrorListener()
        );
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(boolean success) {
                // The progress view is hidden when the request completes. On failure a toast is
                // also shown.
                hideProgress();
                if (!success) {
                    ToastUtil.show(SelectPayMethodActivity.this, R.string.get_jianshu_balance_failed, Toast.LENGTH_SHORT);
                }
            }
        });
        // Tagged with this activity instance's hash code, which marks the request as belonging to
        // this instance.
        request.setTag(hashCode());
        queue.add(request);
        queue.start();
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
