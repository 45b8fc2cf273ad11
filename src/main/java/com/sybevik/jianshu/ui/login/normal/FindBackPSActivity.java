package com.sybevik.jianshu.ui.login.normal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.ui.user.account.ResetPasswordActivity;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.jslogin.R;

/**
 * 找回密码第一步输入邮箱（海外用户输入手机号）
 */
public class FindBackPSActivity extends BaseActivity {
    private boolean isOversea = false;
    private EditText editEmail;
    private Button sendCodeButton;
    private TextView countryCodeView;
    private String countryCode;
    private String countryIso;
    private View lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView(), which picks the phone or email form from isOversea.
        isOversea = getIntent().getBooleanExtra("find_pass_is_over_seas", false);
        setContentViewWithTitlebar(R.layout.activity_findback_password);
        initView();
    }

    @Override
    protected void initView() {
        editEmail = (EditText) findViewById(R.id.edit_email_findback);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        lineView = findViewById(R.id.view_line);

        if (isOversea) {
            editEmail.setHint(getString(R.string.input_phone_number_g));
            lineView.setVisibility(View.VISIBLE);
            countryCodeView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
            countryCodeView.setVisibility(View.GONE);
        }

        sendCodeButton.setEnabled(false);
        editEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // The Done/Go key acts only while the send button is enabled, so empty input is
                // ignored. Like the button, this path passes the country ISO.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && sendCodeButton.isEnabled()) {
                    ResetPasswordActivity.launchWithCountry(FindBackPSActivity.this, editEmail.getText().toString(), countryIso);
                    KeyboardUtils.setKeyboardVisible(FindBackPSActivity.this, v, false);
                    ret = true;
                }
                return ret;
            }
        });
        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text enables sending; the format is not checked here.
                sendCodeButton.setEnabled(!TextUtils.isEmpty(editEmail.getText()));
            }
        });

        // These defaults hold until a country is chosen through request 101 in onActivityResult.
        countryCode = "86";
        countryIso = "CN";
    }

    @Override
    public void onMyClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_country_code) {
            ChooseCountryActivity.start(this);
        } else if (id == R.id.btn_send_code) {
            ResetPasswordActivity.launchWithCountry(this, editEmail.getText().toString(), countryIso);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // With no result data, the previous code and ISO are kept, but the label is still
                // redrawn as "+" and the code.
                if (data != null) {
                    countryIso = data.getStringExtra("choose_country_iso");
                    countryCode = data.getStringExtra("choose_country_code");
                }
                countryCodeView.setText("+" + countryCode);
                break;
            // A RESULT_OK for request 2310 closes this screen as well, so the flow does not return
            // to the input step.
            case 2310:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    public static void start(Context context, boolean isOversea) {
        Intent it = new Intent(context, FindBackPSActivity.class);
        it.putExtra("find_pass_is_over_seas", isOversea);
        context.startActivity(it);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so the keyboard is hidden even while the activity is
        // finishing.
        KeyboardUtils.hideKeyboard(this);
    }
}
