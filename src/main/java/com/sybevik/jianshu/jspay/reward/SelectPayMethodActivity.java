/*
 * Lets the user pick a pay method and returns its enum name to the caller. launch starts it for a
 * result, passing the current method and whether the balance option is offered. onCreate
 * highlights the current method and, when the balance option is on, fetches the balance and shows
 * it. A tap on a method's row or label finishes with RESULT_OK and the name in the payMethod
 * extra, while back finishes with RESULT_CANCELED.
 */
package com.sybevik.jianshu.jspay.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;

import jianshu.foundation.util.SettingsUtil;

public class SelectPayMethodActivity extends BaseJianShuActivity implements View.OnClickListener {

    private TextView alipayView;
    private TextView wxWalletView;
    private TextView jianshuBalanceView;
    private View progressView;
    private TextView jianshuBalanceText;
    /**
     * Read from the intent and true by default. When false, the balance row is hidden and its
     * views are never looked up, so the balance fields stay null.
     */
    private boolean showJianshuBalance;

    public static void launch(Activity from, int requestCode, String currPayMethodName, boolean showJianshuBalance) {
        Intent intent = new Intent(from, SelectPayMethodActivity.class);
        intent.putExtra("currPayMethodName", currPayMethodName);
        intent.putExtra("showJianshuBalance", showJianshuBalance);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_select_pay_method);
        progressView = findViewById(R.id.linear_progress);
        showJianshuBalance = getIntent().getBooleanExtra("showJianshuBalance", true);
        findViewById(R.id.linear_alipay).setOnClickListener(this);
        findViewById(R.id.linear_wx).setOnClickListener(this);
        alipayView = (TextView) findViewById(R.id.tv_selector_alipay);
        alipayView.setOnClickListener(this);
        wxWalletView = (TextView) findViewById(R.id.tv_selector_wx_wallet);
        wxWalletView.setOnClickListener(this);
        if (showJianshuBalance) {
            findViewById(R.id.linear_jianshu).setOnClickListener(this);
            jianshuBalanceView = (TextView) findViewById(R.id.tv_selector_jianshu_balance);
            jianshuBalanceView.setOnClickListener(this);
            jianshuBalanceText = (TextView) findViewById(R.id.tv_jianshu_balane);
            // Shows 0.00 as a placeholder until loadJianShuBalance replaces it.
            String jianshuBalanceString = String.format(getString(R.string.jianshu_balance), 0.00);
            jianshuBalanceText.setText(jianshuBalanceString);
            loadJianShuBalance();
        } else {
            findViewById(R.id.linear_jianshu).setVisibility(View.GONE);
            // With no balance to load, the progress view is hidden at once.
            dismissProgressDialog();
        }

        // The extra must name a PAY_METHOD constant. valueOf throws on an unknown name and on
        // null.
        SettingsUtil.PAY_METHOD payMethod = SettingsUtil.PAY_METHOD.valueOf(getIntent().getStringExtra("currPayMethodName"));
        highlightSelected(payMethod);
    }

    private void loadJianShuBalance() {
        showProgressDialog();
        PayManager.requestBalance(new DefaultHttpCallback<JianShuBalanceResponse>() {
            @Override
            public void onSuccess(JianShuBalanceResponse balanceResponse) {
                // The balance arrives in fen and is shown in yuan, so 1234 becomes 12.34 in the
                // jianshu_balance format.
                long balance = balanceResponse.balance;
                double balanceYuan = balance * 1d / 100d;
                String format = String.format(getString(R.string.jianshu_balance), balanceYuan);
                jianshuBalanceText.setText(format);
            }

            // If onSuccess never runs, the 0.00 placeholder stays while the progress view still
            // clears here.
            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }
        });
    }

    private void showProgressDialog() {
        progressView.setVisibility(View.VISIBLE);
    }

    private void dismissProgressDialog() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Taps that ViewUtils.isRapidClick flags are dropped before any result is set.
        if (ViewUtils.isRapidClick()) {
            return;
        }
        int id = view.getId();
        // A row and its label select the same method. The balance ones get listeners only when the
        // balance option is shown.
        if (id == R.id.tv_selector_alipay || id == R.id.linear_alipay) {
            finishWithPayMethod(SettingsUtil.PAY_METHOD.ALI_PAY.name());
        } else if (id == R.id.tv_selector_wx_wallet || id == R.id.linear_wx) {
            finishWithPayMethod(SettingsUtil.PAY_METHOD.WX_WALLET.name());
        } else if (id == R.id.tv_selector_jianshu_balance || id == R.id.linear_jianshu) {
            finishWithPayMethod(SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE.name());
        }
    }

    /**
     * The caller reads the choice from the payMethod extra as a PAY_METHOD name, paired with
     * RESULT_OK.
     */
    private void finishWithPayMethod(String payMethod) {
        Intent data = new Intent();
        data.putExtra("payMethod", payMethod);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Marks only the current method as selected. A method with no case here leaves every view
     * unselected.
     */
    private void highlightSelected(SettingsUtil.PAY_METHOD payMethod) {
        switch (payMethod) {
            case JIAN_SHU_BALANCE:
                jianshuBalanceView.setSelected(true);
                break;
            case ALI_PAY:
                alipayView.setSelected(true);
                break;
            case WX_WALLET:
                wxWalletView.setSelected(true);
                break;
            default:
                break;
        }
    }
}
