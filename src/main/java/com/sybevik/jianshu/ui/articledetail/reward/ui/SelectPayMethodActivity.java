/*
 * Lets the user pick one of up to three payment methods and returns the choice to the caller.
 * start() passes the current method's enum name, which is preselected, and whether the balance
 * option is offered. A tap on any row or selector finishes with RESULT_OK and the chosen enum name
 * under "payMethod", and back returns RESULT_CANCELED. When the balance option is shown, its
 * amount starts at zero and is replaced by a value fetched from the server, with the progress view
 * shown while that request runs.
 */
package com.sybevik.jianshu.ui.articledetail.reward.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.obrovan.haruki.R;

import jianshu.foundation.util.PayMethods.PayMethod;

public class SelectPayMethodActivity extends BaseActivity3 implements View.OnClickListener {

    private TextView alipayText;
    private TextView wxWalletText;
    /**
     * Both balance views are looked up only when showJianshuBalance is true, so they stay null
     * otherwise; selectPayMethod checks for this.
     */
    private TextView jianshuBalanceSelector;
    private TextView jianshuBalanceText;
    private View progressView;

    /**
     * Read once in onCreate, defaulting to true when the extra is absent.
     */
    private boolean showJianshuBalance;

    /**
     * The extra keys written here must match the ones onCreate reads; the caller receives the
     * result in its onActivityResult under requestCode.
     */
    public static void start(Activity activity, int requestCode, String currPayMethodName, boolean showJianshuBalance) {
        Intent i = new Intent(activity, SelectPayMethodActivity.class);
        i.putExtra("currPayMethodName", currPayMethodName);
        i.putExtra("showJianshuBalance", showJianshuBalance);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_select_pay_method);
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
            // The row is formatted with 0.00 first, so it shows a zero amount until
            // loadJianshuBalance replaces it, or for good if that request fails.
            String jianshuBalance = String.format(getString(R.string.jianshu_balance), 0.00);
            jianshuBalanceText.setText(jianshuBalance);
            loadJianshuBalance();
        } else {
            findViewById(R.id.linear_jianshu).setVisibility(View.GONE);
            // No load runs in this branch, so the progress view is hidden straight away.
            hideProgress();
        }
        String payMethodName = getIntent().getStringExtra("currPayMethodName");
        // currPayMethodName must be exactly a PayMethod constant name: valueOf throws
        // IllegalArgumentException for an unknown name and NullPointerException when the extra is
        // missing.
        PayMethod payMethod = PayMethod.valueOf(payMethodName);
        selectPayMethod(payMethod);
    }

    /**
     * Marks only the preselected option; the balance case does nothing when its selector was never
     * created.
     */
    private void selectPayMethod(PayMethod payMethod) {
        switch (payMethod) {
            case JIAN_SHU_BALANCE:
                if (jianshuBalanceSelector != null)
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
        // A tap that ClickUtil.isFastClick reports as too fast is ignored, so no result is
        // returned for it.
        if (ClickUtil.isFastClick())
            return;
        // Each row and its selector text map to the same method, so tapping either gives the same
        // result.
        switch (v.getId()) {
            case R.id.linear_alipay:
            case R.id.tv_selector_alipay:
                String alipay = PayMethod.ALI_PAY.name();
                returnResult(alipay);
                break;
            case R.id.tv_selector_wx_wallet:
            case R.id.linear_wx:
                String wx = PayMethod.WX_WALLET.name();
                returnResult(wx);
                break;
            case R.id.linear_jianshu:
            case R.id.tv_selector_jianshu_balance:
                String jianshu = PayMethod.JIAN_SHU_BALANCE.name();
                returnResult(jianshu);
                break;
        }
    }

    /**
     * The enum name is returned rather than the constant, so the caller can turn it back with
     * PayMethod.valueOf.
     */
    private void returnResult(String name) {
        Intent data = new Intent();
        data.putExtra("payMethod", name);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void loadJianshuBalance() {
        showProgress();
        ApiClient.getInstance().fetchBalance(new HttpCallback<JianShuBalanceResponse>() {
            @Override
            public void onSuccess(JianShuBalanceResponse response) {
                showBalance(response);
            }

            public void showBalance(JianShuBalanceResponse model) {
                long balance = model.balance;
                // The server value is divided by 100 before formatting, so 1234 is shown as 12.34.
                double balanceWithDecimal = ((double) balance) * 1.0 / 100.0;
                String fmtBalance = String.format(getString(R.string.jianshu_balance), balanceWithDecimal);
                jianshuBalanceText.setText(fmtBalance);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure only a toast is shown, and the balance row keeps its 0.00
                // placeholder.
                ToastUtil.show(SelectPayMethodActivity.this, R.string.get_jianshu_balance_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }
        });
    }

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
