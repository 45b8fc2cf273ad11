/*
 * Lets the user pick a payment method and returns its enum name to the calling activity.
 * startForResult passes the current method and whether the balance option should be offered.
 * onCreate wires click listeners, optionally fetches the balance, and highlights the current
 * method. Any row or selector click ends the activity with RESULT_OK and the chosen name, while
 * back yields RESULT_CANCELED.
 */
package com.sybevik.jianshu.ui.articleV2.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.obrovan.haruki.R;

import jianshu.foundation.util.AppPreferences;

public class SelectPayMethodActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once from the intent in onCreate; when false the balance row is hidden and its selector
     * and text views are never looked up.
     */
    private boolean jianshuBalanceVisible;

    private TextView alipaySelector;
    private TextView wxSelector;
    private TextView jianshuBalanceSelector;
    private TextView jianshuBalanceText;
    private View progressView;

    /**
     * The extra keys written here must match the ones onCreate reads back. currPayMethodName must
     * be the name() of an AppPreferences.PayMethod constant.
     */
    public static void startForResult(Activity activity, int requestCode, String currPayMethodName, boolean showJianshuBalance) {
        Intent i = new Intent(activity, SelectPayMethodActivity.class);
        i.putExtra("currPayMethodName", currPayMethodName);
        i.putExtra("showJianshuBalance",showJianshuBalance);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_select_pay_method);
        progressView = findViewById(R.id.linear_progress);
        // Defaults to true, so callers that omit the extra still get the balance option.
        jianshuBalanceVisible = getIntent().getBooleanExtra("showJianshuBalance", true);
        findViewById(R.id.linear_alipay).setOnClickListener(this);
        findViewById(R.id.linear_wx).setOnClickListener(this);

        alipaySelector = findViewById(R.id.tv_selector_alipay);
        alipaySelector.setOnClickListener(this);
        wxSelector = findViewById(R.id.tv_selector_wx_wallet);
        wxSelector.setOnClickListener(this);

        if (jianshuBalanceVisible) {
            findViewById(R.id.linear_jianshu).setOnClickListener(this);
            jianshuBalanceSelector = findViewById(R.id.tv_selector_jianshu_balance);
            jianshuBalanceSelector.setOnClickListener(this);

            jianshuBalanceText = findViewById(R.id.tv_jianshu_balane);
            // A 0.0 placeholder is shown right away so the row has text before the network balance
            // arrives.
            String jianshuBalance = String.format(getString(R.string.jianshu_balance), 0.0D);
            jianshuBalanceText.setText(jianshuBalance);
            loadJianshuBalance();
        } else {
            findViewById(R.id.linear_jianshu).setVisibility(View.GONE);
            // No balance request is made on this path, so the progress view is hidden here instead
            // of by onCompleted.
            hideProgress();
        }
        String payMethodName = getIntent().getStringExtra("currPayMethodName");
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException for a missing extra, so the caller must always pass a valid
        // constant name.
        AppPreferences.PayMethod payMethod = AppPreferences.PayMethod.valueOf(payMethodName);
        highlightSelected(payMethod);
    }

    /**
     * Only sets the selected state on the matching selector. The balance selector stays null when
     * the balance row is hidden, hence the null check.
     */
    private void highlightSelected(AppPreferences.PayMethod payMethod) {
        switch (payMethod) {
            case JIAN_SHU_BALANCE:
                if (jianshuBalanceSelector != null) jianshuBalanceSelector.setSelected(true);
                break;
            case ALI_PAY:
                alipaySelector.setSelected(true);
                break;
            case WX_WALLET:
                wxSelector.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated clicks within the debounce window are ignored, so a double tap cannot finish
        // the activity twice.
        if (FastClickUtils.isFastClick()) return;
        // Each method has two clickable targets, the whole row and its selector, and both lead to
        // the same result.
        switch (v.getId()) {
            case R.id.linear_jianshu:
            case R.id.tv_selector_jianshu_balance:
                String jianshu = AppPreferences.PayMethod.JIAN_SHU_BALANCE.name();
                finishWithResult(jianshu);
                break;
            case R.id.linear_alipay:
            case R.id.tv_selector_alipay:
                String alipay = AppPreferences.PayMethod.ALI_PAY.name();
                finishWithResult(alipay);
                break;
            case R.id.linear_wx:
            case R.id.tv_selector_wx_wallet:
                String wx = AppPreferences.PayMethod.WX_WALLET.name();
                finishWithResult(wx);
                break;
        }
    }

    /**
     * The caller reads the choice from the "payMethod" extra and can rebuild the enum with
     * PayMethod.valueOf.
     */
    private void finishWithResult(String name) {
        Intent data = new Intent();
        data.putExtra("payMethod", name);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Setting the result before super.onBackPressed lets the caller tell a dismissal apart
        // from a selection.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * The progress view stays visible until onCompleted runs, after either success or failure.
     */
    private void loadJianshuBalance() {
        showProgress();
        CommentApi.getInstance().fetchJianshuBalance(new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                updateBalance((JianShuBalanceResponse) o);
            }

            public void updateBalance(JianShuBalanceResponse model) {
                long balance = model.balance;
                // The balance arrives as a long in hundredths, so 1234 becomes 12.34 before it is
                // formatted into the string resource.
                double balanceWithDecimal = balance * 1.0 / 100;
                String fmtBalance = String.format(getString(R.string.jianshu_balance), balanceWithDecimal);
                jianshuBalanceText.setText(fmtBalance);
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the 0.0 placeholder set in onCreate stays visible.
                ToastUtils.showToast(SelectPayMethodActivity.this, R.string.get_jianshu_balance_failed, 0);
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }
        });
    }

    private void showProgress(){
        progressView.setVisibility(View.VISIBLE);

    }

    private void hideProgress(){
        progressView.setVisibility(View.GONE);
    }

}
