/*
 * Collects a country code and phone number and forwards them to PhoneVerityActivity, together with
 * flags from the launching intent. The starter opens this screen for result and passes a title, an
 * optional prefilled number and three booleans. readIntentExtras copies these into fields before
 * the toolbar title and initViews use them. The next button and the keyboard's Done/Go key both
 * launch verification, and only a non-empty all-digit number enables them. A successful 2290
 * result is handed back to the caller unchanged. Country picker replies update the dialing code,
 * with CN/86 fallbacks.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.ui.login.presenter.ChooseCountryActivity;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.obrovan.haruki.R;

/**
 * 输入国家区号和手机号界面
 */
public class InputPhoneActivity extends BaseActivity2 {
    private String title;
    private TextView countryCodeView;
    private String countryCode;
    private String countryIso;
    private EditText phoneEdit;
    private Button nextButton;
    private String phoneNumber;
    private ImageView arrowView;
    /**
     * These three flags are passed unchanged to PhoneVerityActivity and are read nowhere else on
     * this screen.
     */
    private boolean forceUserExist = false;
    private boolean forceUserNoExist = false;
    private boolean isForLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_input_phone);

        // Runs after the layout is set but before the title and initViews, which need title and
        // phoneNumber.
        readIntentExtras();

        toolbar.setTitle(title);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        phoneEdit = (EditText) findViewById(R.id.edit_email_findback);
        nextButton = (Button) findViewById(R.id.btn_send_code);
        countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        arrowView = (ImageView) findViewById(R.id.iv_phone_arrow);

        nextButton.setEnabled(false);

        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // The Done/Go key acts only when the button is enabled. It uses the same start overload
                // as the button, with country ISO and isForLogin.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && nextButton.isEnabled()) {
                    PhoneVerityActivity.start(InputPhoneActivity.this
                            , phoneEdit.getText().toString()
                            , countryIso
                            , forceUserExist
                            , forceUserNoExist
                            , isForLogin);
                    KeyboardUtils.setKeyboardVisible(InputPhoneActivity.this, v, false);
                    ret = true;
                }
                return ret;
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The regex alone accepts an empty string, so emptiness is checked separately:
                // "13800" enables the button, while "138a" and "" do not.
                nextButton.setEnabled(!TextUtils.isEmpty(s.toString()) && s.toString().matches("^[0-9]*$"));
            }
        });

        // Prefill applies only to an all-digit number, so null or "+86 138" leaves the field
        // empty. setText fires the watcher, so a valid prefill enables the button at once.
        if (phoneNumber != null && phoneNumber.matches("^[0-9]*$")) {
            phoneEdit.setText(phoneNumber);
        }
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            // The code label and the arrow beside it both open the country picker.
            case R.id.tv_country_code:
            case R.id.iv_phone_arrow:
                ChooseCountryActivity.start(this);
                break;
            case R.id.btn_send_code:
                PhoneVerityActivity.start(this
                        , phoneEdit.getText().toString()
                        , countryIso
                        , forceUserExist
                        , forceUserNoExist
                        , isForLogin);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The keyboard is hidden before the base teardown.
        KeyboardUtils.hideKeyboard(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A 2290 reply with RESULT_OK and data is passed back as this screen's own result
            // before finishing. With no break, it then runs the 101 branch on the same data, so
            // that branch's country extras or CN/86 fallbacks are applied too.
            case 2290:
                if (resultCode == RESULT_OK && data != null) {
                    setResult(resultCode, data);
                    finish();
                }
                // falls through
            case 101:
                // Missing or empty extras fall back to CN and 86. Null data leaves the country
                // fields and label untouched.
                if (data != null) {
                    countryCode = data.getStringExtra("choose_country_code");
                    countryIso = data.getStringExtra("choose_country_iso");
                    if (TextUtils.isEmpty(countryIso)) {
                        countryIso = "CN";
                    }
                    if (TextUtils.isEmpty(countryCode)) {
                        countryCode = "86";
                    }
                    countryCodeView.setText("+" + countryCode);
                }
                break;
        }
    }

    private void readIntentExtras() {
        Intent it = getIntent();
        phoneNumber = it.getStringExtra("phone_number");
        title = it.getStringExtra("title");
        forceUserExist = it.getBooleanExtra("force_user_exist", false);
        forceUserNoExist = it.getBooleanExtra("force_user_no_exist", false);
        isForLogin = it.getBooleanExtra("is_for_login", false);
    }

    public static void start(Activity act,
                             String phoneNumber,
                             String title,
                             boolean forceUserExist,
                             boolean forceUserNoExist) {
        // Defaults isForLogin to false.
        start(act, phoneNumber, title, forceUserExist, forceUserNoExist, false);
    }

    public static void start(Activity act,
                             String phoneNumber,
                             String title,
                             boolean forceUserExist,
                             boolean forceUserNoExist,
                             boolean isForLogin) {
        Intent it = new Intent(act, InputPhoneActivity.class);
        it.putExtra("phone_number", phoneNumber);
        it.putExtra("title", title);
        it.putExtra("force_user_exist", forceUserExist);
        it.putExtra("force_user_no_exist", forceUserNoExist);
        it.putExtra("is_for_login", isForLogin);
        // Always launches for result under request code 2320.
        act.startActivityForResult(it, 2320);
    }
}
