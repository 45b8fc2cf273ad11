/*
 * First step of password recovery: the user types an email, or a phone number when the screen is
 * opened in overseas mode, and sends that text with the selected country ISO to
 * ResetPasswordActivity. The overseas flag comes from the launching intent and must be read before
 * initViews, which uses it to set the hint and show the country code row. The country defaults to
 * CN/86 and is replaced by the picker's reply in onActivityResult. A 2310 result of RESULT_OK
 * closes this screen.
 */
package com.sybevik.jianshu.account;

import android.app.Activity;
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

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.ui.login.presenter.ChooseCountryActivity;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.obrovan.haruki.R;

/**
 * 找回密码第一步输入邮箱
 */
public class FindBackPSActivity extends BaseActivity2 {
    /**
     * Set only from the launching intent's extra, and false when the screen is started through the
     * one-argument start.
     */
    private boolean isOversea = false;
    private EditText editEmail;
    private Button sendCodeButton;
    private TextView countryCodeView;
    /**
     * The dialing code is shown as "+code" and the ISO is sent onward. Both start as "86"/"CN" at
     * the end of initViews and change only when a country reply arrives.
     */
    private String countryCode;
    private String countryIso;
    private View lineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because its layout branch reads isOversea.
        readIntentExtras();
        setContentLayout(R.layout.activity_findback_password);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        editEmail = (EditText) findViewById(R.id.edit_email_findback);

        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        lineView = findViewById(R.id.view_line);

        // Overseas mode turns the field into phone entry and shows the country code and its
        // divider. Otherwise the layout's own hint is kept and both views are removed from the
        // layout.
        if (isOversea) {
            editEmail.setHint(getString(R.string.input_phone_number));
            lineView.setVisibility(View.VISIBLE);
            countryCodeView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.GONE);
            countryCodeView.setVisibility(View.GONE);
        }

        // Starts disabled. The watcher below enables it once the field holds any text, with no
        // format check, so the button and the keyboard action both need non-empty input.
        sendCodeButton.setEnabled(false);
        editEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // The Done/Go key acts only while the send button is enabled, so empty input is
                // ignored. Like the button, this path passes the country ISO.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && sendCodeButton.isEnabled()) {
                    ResetPasswordActivity.start(FindBackPSActivity.this, editEmail.getText().toString(), countryIso);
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
                sendCodeButton.setEnabled(!TextUtils.isEmpty(editEmail.getText()));
            }
        });

        // Defaults are set after the views are wired and are not written to countryCodeView here,
        // so the label shows the layout's text until a country is chosen.
        countryCode = "86";
        countryIso = "CN";
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country_code:
                ChooseCountryActivity.start(this);
                break;
            case R.id.btn_send_code:
                ResetPasswordActivity.start(this, editEmail.getText().toString(), countryIso);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 is taken as the country picker's reply. The label is refreshed even when
        // data is null, and then it keeps the previous code.
        switch (requestCode) {
            case 101:
                if (data != null) {
                    countryIso = data.getStringExtra("choose_country_iso");
                    countryCode = data.getStringExtra("choose_country_code");
                }
                countryCodeView.setText("+" + countryCode);
                break;
            // When request 2310 ends with RESULT_OK this screen finishes too, so going back does
            // not return to the email step.
            case 2310:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    public static void start(Activity act) {
        Intent it = new Intent(act, FindBackPSActivity.class);
        act.startActivity(it);
    }

    public static void start(Activity act, boolean isOversea) {
        Intent it = new Intent(act, FindBackPSActivity.class);
        it.putExtra("find_pass_is_over_seas", isOversea);
        act.startActivity(it);
    }

    private void readIntentExtras() {
        Intent it = getIntent();
        isOversea = it.getBooleanExtra("find_pass_is_over_seas", false);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden after the default back handling.
        super.onBackPressed();
        KeyboardUtils.hideKeyboard(this);
    }
}
