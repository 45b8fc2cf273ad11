/*
 * Collects a phone number and hands it to PhoneVerityActivity, then relays that screen's result
 * back to its own caller. The launch helpers set extras that are read once in onCreate. Login
 * launches ask for an existing user, while register and H5 launches ask for a new one, and only
 * the H5 path carries a callback id. The send button is enabled only for a non-empty, all-digit
 * number. With Geetest enabled, sending disables the button and starts the check; the
 * GeetestCallback methods then either start verification with the check's result or turn the
 * button back on. A country picked in the chooser is stored and shown as "+code".
 */
package com.sybevik.jianshu.ui.user.account;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevik.jianshu.geetest.GeetestManager;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.ui.login.normal.ChooseCountryActivity;

public class InputPhoneActivity extends BaseActivity implements GeetestManager.GeetestCallback {
    private String title;
    private String phoneNumber;
    /**
     * Stays null until a country comes back from the chooser. While null, it is left out of the
     * verification intent, and PhoneVerityActivity falls back to "CN".
     */
    private String countryIso;
    private String countryCode;
    /**
     * Set only by startFromH5. When present, it is added as "KEY_DATA" to the verification result
     * passed back to the caller.
     */
    private String callbackId;
    private TextView countryCodeView;
    private ImageView arrowView;
    GeetestManager codeSender;
    /**
     * Read from "GEETEST_ENABLE", which only startForLoginWithGeetest sets, so every other launch
     * sends the number directly.
     */
    private boolean geetestEnabled = false;

    private EditText phoneEditText;
    private Button sendCodeButton;

    /**
     * Both force flags are passed on to the verification screen unchanged. Login launches set the
     * first flag; register and H5 launches set the second.
     */
    private boolean forceUserExist = false;
    private boolean forceUserNoExist = false;
    private boolean isForLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewWithTitlebar(R.layout.activity_input_phone);
        // Extras must be read before the title is set and before initView, which prefills the
        // number from them.
        this.readIntentExtras();

        this.titlebarFragment.setTitle(title);
        // Registers this activity so that GeetestManager's outcomes land in onGeetestResult and
        // enableSendButton.
        codeSender = GeetestManager.getInstance((Context) this);
        codeSender.setCallback((GeetestManager.GeetestCallback) this);

        this.initView();
    }

    @Override
    protected void initView() {
        super.initView();

        this.phoneEditText = (EditText) this.findViewById(R.id.edit_email_findback);
        this.sendCodeButton = (Button) this.findViewById(R.id.btn_send_code);
        this.countryCodeView = (TextView) findViewById(R.id.tv_country_code);
        this.arrowView = (ImageView) findViewById(R.id.iv_phone_arrow);

        // The button starts disabled. Only the text watcher below turns it on, and a prefilled
        // number set at the end of initView triggers that watcher.
        this.sendCodeButton.setEnabled(false);

        phoneEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same as the button path: the country, the login flag and the geetest step all
                // apply.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && sendCodeButton.isEnabled()) {
                    sendCode();
                    ShortcutHelper.toggleSoftInput(InputPhoneActivity.this, v, false);
                    return true;
                }
                return false;
            }

        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pattern on its own also matches an empty string, so the emptiness check is
                // needed. With both checks, "13800" enables sending, while "", "138 00" or "+86"
                // keep the button off.
                InputPhoneActivity.this.sendCodeButton.setEnabled(!TextUtils.isEmpty(s.toString()) && s.toString().matches("^[0-9]*$"));
            }
        });

        // Only an all-digit number is prefilled. Because setText fires the watcher, a valid
        // prefill arrives with the button already enabled.
        if (this.phoneNumber != null && this.phoneNumber.matches("^[0-9]*$")) {
            this.phoneEditText.setText(phoneNumber);
        }
    }

    @Override
    public void onMyClick(View v) {
        if (v.getId() == R.id.btn_send_code) {
            sendCode();
        } else if (v.getId() == R.id.iv_phone_arrow || v.getId() == R.id.tv_country_code) {
            ChooseCountryActivity.start(this);
        }
    }

    private void sendCode() {
        // Disabling the button first blocks a second check from both the button and the keyboard
        // action, since the keyboard path tests isEnabled. The button comes back through
        // enableSendButton.
        if (geetestEnabled) {
            this.sendCodeButton.setEnabled(false);
            this.codeSender.startGeetest();
        } else {
            // Without Geetest, the verification screen opens straight away with the current text.
            // countryIso may still be null at this point.
            PhoneVerityActivity.startVerifyForLogin(this, this.phoneEditText.getText().toString(), this.countryIso,
                    this.forceUserExist, this.forceUserNoExist, this.isForLogin);
        }
    }

    @Override
    public void enableSendButton() {
        this.sendCodeButton.setEnabled(true);
    }

    @Override
    public void onGeetestResult(GeetestReqModel geetestReqModel) {
        // The Geetest outcome is forwarded so that the verification screen sends its first code
        // together with it.
        PhoneVerityActivity.startVerifyWithGeetest(this, this.phoneEditText.getText().toString(), this.countryIso,
                this.forceUserExist, this.forceUserNoExist, this.isForLogin, geetestReqModel);
    }

    @Override
    protected void onDestroy() {
        ShortcutHelper.release(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2290 is the verification screen. A successful result that has data is tagged
        // with callbackId when one exists, returned as this screen's result, and the screen
        // finishes.
        switch (requestCode){
            case 2290:{
                if(resultCode == RESULT_OK && data != null) {
                    if (!TextUtils.isEmpty(callbackId)) {
                        data.putExtra("KEY_DATA", callbackId);
                    }
                    setResult(resultCode, data);
                    this.finish();
                }
            }
            // Request 101 brings back the picked country. A missing ISO or dialling code becomes
            // "CN" or "86", so data with neither extra shows "+86" and sets the ISO to "CN".
            case 101:{
                if(data != null){
                    countryCode = data.getStringExtra("choose_country_code");
                    countryIso = data.getStringExtra("choose_country_iso");

                    if(TextUtils.isEmpty(countryIso)){
                        countryIso = "CN";
                    }

                    if(TextUtils.isEmpty(countryCode)){
                        countryCode = "86";
                    }

                    this.countryCodeView.setText("+" + countryCode);
                }
                break;
            }
            default:
                break;
        }
    }


    private void readIntentExtras() {
        Intent it = getIntent();
        this.phoneNumber = it.getStringExtra("phone_number");
        this.title = it.getStringExtra("title");
        this.forceUserExist = it.getBooleanExtra("force_user_exist", false);
        this.forceUserNoExist = it.getBooleanExtra("force_user_no_exist", false);
        this.isForLogin = it.getBooleanExtra("is_for_login", false);
        this.callbackId = it.getStringExtra("extra_apph5_callback_id");
        this.geetestEnabled = it.getBooleanExtra("GEETEST_ENABLE", false);
    }

    public static void startForLogin(Activity act, String phone, String title) {
        Intent it = new Intent(act, InputPhoneActivity.class);
        it.putExtra("phone_number", phone);
        it.putExtra("title", title);
        it.putExtra("force_user_exist", true);
        it.putExtra("force_user_no_exist", false);
        it.putExtra("is_for_login", true);
        // Every launch helper uses request code 2320. Login launches require the user to exist and
        // set the login flag.
        act.startActivityForResult(it, 2320);
    }

    public static void startForLoginWithGeetest(Activity act, String phone, String title, boolean enabled) {
        Intent it = new Intent(act, InputPhoneActivity.class);
        it.putExtra("phone_number", phone);
        it.putExtra("title", title);
        it.putExtra("force_user_exist", true);
        it.putExtra("force_user_no_exist", false);
        it.putExtra("is_for_login", true);
        // Same extras as startForLogin, plus the Geetest switch that decides whether sendCode runs
        // the check first.
        it.putExtra("GEETEST_ENABLE", enabled);
        act.startActivityForResult(it, 2320);
    }

    public static void startForRegister(Activity act, String phone, String title) {
        Intent it = new Intent(act, InputPhoneActivity.class);
        it.putExtra("phone_number", phone);
        it.putExtra("title", title);
        it.putExtra("force_user_exist", false);
        // is_for_login is not set, so it reads false. The verification screen then submits a
        // phone-number update instead of just returning the code.
        it.putExtra("force_user_no_exist", true);
        act.startActivityForResult(it, 2320);
    }

    public static void startFromH5(Activity act, String title, String callbackId) {
        Intent it = new Intent(act, InputPhoneActivity.class);
        // No phone extra is sent, so the field starts empty.
        it.putExtra("title", title);
        it.putExtra("force_user_exist", false);
        it.putExtra("force_user_no_exist", true);
        it.putExtra("extra_apph5_callback_id", callbackId);

        act.startActivityForResult(it, 2320);
    }
}
