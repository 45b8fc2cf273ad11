/*
 * Sends a verification code to a phone number and takes the code the user enters. In
 * login/register mode it returns the number, country and code to the caller; otherwise it first
 * submits them as the account's new number. A code is requested as soon as the screen opens,
 * together with the caller's Geetest result when one was passed in. When such a result exists,
 * each later resend runs a new Geetest check first. Every send runs a button countdown, which an
 * empty response or a failed request stops. When VoiceVerityManager reports a switch to voice,
 * later sends use the voice channel. Results go back with RESULT_OK, or with RESULT_CANCELED when
 * the update response has no message.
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
import android.widget.TextView;

import com.sybevik.jianshu.geetest.GeetestManager;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SendCodeWithGeetestReqModel;
import com.sybevik.jianshu.core.http.models.UpdatePhoneNumberRequestModel;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.widget.ButtonTimer;
import com.sybevik.jianshu.widget.VoiceVerityManager;
import com.obrovan.jshulib.Analytics;

public class PhoneVerityActivity extends BaseActivity implements GeetestManager.GeetestCallback {
    private EditText codeEditText;
    private Button verifyButton;

    private TextView promptView;
    private Button sendNumberButton;
    private ButtonTimer countdownTimer;
    private TextView voiceReminderView;
    private VoiceVerityManager voiceVerityManager;
    /**
     * Once true, it stays true: every later send uses the "voice" channel and also starts the
     * voice countdown.
     */
    private boolean isVoiceMode = false;
    private UserRB user;
    private String countryIso;

    private GeetestManager codeSender;
    /**
     * Non-null only when the launch carried a "GEETEST" extra. It selects the first send path and
     * makes the send button run a new check instead of a plain resend.
     */
    private GeetestReqModel geetestReqModel;

    private String phoneNumber;
    /**
     * Reset to 0 at the start of each send. The failure handlers restart the countdown only when
     * it is above 0.
     */
    private int retryCount = 0;
    private LoadingDialog progressDialog = null;
    private boolean forceUserExist = false;
    private boolean forceUserNoExist = false;
    /**
     * Decides what the verify action does: return the code to the caller, or update the account's
     * phone number first.
     */
    private boolean isForLoginOrRegister = false;

    public static void startVerify(Activity activity, String mobileNumber, boolean force_user_exist, boolean force_user_no_exist) {
        // Passing a null country leaves out the country extra, so the screen falls back to "CN".
        startVerifyWithCountry(activity, mobileNumber, null, force_user_exist, force_user_no_exist);
    }

    public static void startVerifyWithCountry(final Activity activity, final String mobileNumber, String countryIsoCode, boolean force_user_exist, boolean force_user_no_exist) {
        // This path always turns login/register mode off, so verifying submits a phone update.
        startVerifyForLogin(activity, mobileNumber, countryIsoCode, force_user_exist, force_user_no_exist, false);
    }

    public static void startVerifyForLogin(final Activity activity, final String mobileNumber, String countryIsoCode, boolean forceUserExist, boolean forceUserNoExist, boolean isForLoginOrRegister) {
        Intent it = new Intent(activity, PhoneVerityActivity.class);
        it.putExtra("phone_number", mobileNumber);
        if(countryIsoCode != null)
            it.putExtra("country_iso_code", countryIsoCode);
        it.putExtra("force_user_exist", forceUserExist);
        it.putExtra("force_user_no_exist", forceUserNoExist);
        it.putExtra("is_for_login_or_register", isForLoginOrRegister);
        // 2290 is the request code that InputPhoneActivity handles when it relays this screen's
        // result.
        activity.startActivityForResult(it, 2290);
    }

    public static void startVerifyWithGeetest(final Activity activity, final String mobileNumber, String countryIsoCode, boolean forceUserExist, boolean forceUserNoExist, boolean isForLoginOrRegister, GeetestReqModel geetestReqModel) {
        Intent it = new Intent(activity, PhoneVerityActivity.class);
        it.putExtra("phone_number", mobileNumber);
        if(countryIsoCode != null)
            it.putExtra("country_iso_code", countryIsoCode);
        it.putExtra("force_user_exist", forceUserExist);
        it.putExtra("force_user_no_exist", forceUserNoExist);
        it.putExtra("is_for_login_or_register", isForLoginOrRegister);
        // Read back with getSerializableExtra in readIntentExtras. Its presence switches the first
        // send to the Geetest endpoint.
        it.putExtra("GEETEST", geetestReqModel);
        activity.startActivityForResult(it, 2290);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentViewWithTitlebar(R.layout.activity_phone_verify);

        // Order matters here. Extras must be read before initView, which checks countryIso, and
        // initView must run before the ButtonTimer and VoiceVerityManager are built around the
        // views it finds.
        this.readIntentExtras();

        this.initView();


        countdownTimer = new ButtonTimer(this.sendNumberButton);

        // submitPhoneUpdate changes the number on this cached user and stores it back.
        user = UserManager.getInstance().getUser();

        voiceVerityManager = new VoiceVerityManager(voiceReminderView);
        voiceVerityManager.setSwitchVoiceListener(new VoiceVerityManager.ISwitchVoiceVerityListener() {
            @Override
            public void onSwitchToVoiceVerity() {
                // Switching to voice stops the SMS countdown and asks for a new Geetest check. Its
                // result reaches onGeetestResult, which now sends over the voice channel because
                // the flag is set.
                isVoiceMode = true;
                if (countdownTimer != null) {
                    countdownTimer.stop();
                }
                codeSender.startGeetest();
            }
        });

        // The first code is sent straight away, with the caller's Geetest result attached when
        // there is one.
        if(geetestReqModel == null) {
            this.sendVerifyCode();
        }else {
            this.sendVerifyCodeWithGeetest(geetestReqModel);
        }

        codeSender = GeetestManager.getInstance((Context) this);
        codeSender.setCallback((GeetestManager.GeetestCallback) this);

    }

    @Override
    protected void initView() {
        super.initView();
        promptView = (TextView) findViewById(R.id.text_prompt);
        sendNumberButton = (Button) findViewById(R.id.btn_send_number);
        codeEditText = (EditText) findViewById(R.id.edit_verify_number);
        verifyButton = (Button) findViewById(R.id.btn_verify);

        voiceReminderView = (TextView) findViewById(R.id.tv_voice_verity_reminder);
        verifyButton.setEnabled(false);

        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action does what the verify button does: it returns the code in
                // login/register mode and submits a phone update otherwise.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && verifyButton.isEnabled()) {
                    ShortcutHelper.toggleSoftInput(PhoneVerityActivity.this, v, false);
                    if (isForLoginOrRegister) {
                        returnResult(phoneNumber, codeEditText.getText().toString(), countryIso);
                    } else {
                        submitPhoneUpdate(phoneNumber, codeEditText.getText().toString(), countryIso);
                    }
                    return true;
                }
                return false;
            }

        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty code enables verifying; no length or digit check is made.
                verifyButton.setEnabled(!TextUtils.isEmpty(codeEditText.getText()));
            }
        });

        // readIntentExtras turns an empty country into "CN", so the voice reminder appears by
        // default and for "CN" or "cn", and stays hidden for other countries.
        if(!TextUtils.isEmpty(countryIso) && countryIso.equals("CN") || countryIso.equals("cn")){
            voiceReminderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void enableSendButton() {
        // Turns back on the send button that onMyClick disabled before starting a Geetest check.
        this.sendNumberButton.setEnabled(true);
    }

    @Override
    public void onGeetestResult(GeetestReqModel geetestReqModel) {
        // Every Geetest result goes to the Geetest code endpoint, whether it came from the send
        // button or from the switch to voice.
        sendVerifyCodeWithGeetest(geetestReqModel);
    }

    private void sendVerifyCode() {
        retryCount = 0;
        // The countdown starts when the request goes out and restarts when a reply confirms the
        // send.
        countdownTimer.start(60);
        if(isVoiceMode){
            voiceVerityManager.start(60);
        }
        promptView.setText(R.string.sending_phone_verify_number);

        GetMobilePhoneCodeRequestModel model = new GetMobilePhoneCodeRequestModel();
        model.mobile_number = this.phoneNumber;
        model.country_iso_code = this.countryIso;
        model.force_user_exist = this.forceUserExist;
        model.force_user_nonexist = this.forceUserNoExist;
        // The channel follows the current mode, so after a switch to voice "voice" is sent instead
        // of "sms".
        model.channel = isVoiceMode? "voice" : "sms";
        CommentApi.getInstance().sendMobilePhoneCode(model, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((ResponseBean) o);
            }

            @Override
            public void onCompleted() {
            }

            public void handleResponse(ResponseBean data) {
                if (data != null) {
                    // A response with an empty message counts as a failed send: the prompt reports
                    // the failure and the countdowns stop. A non-empty message restarts them at 60
                    // and formats the phone number into the prompt.
                    if (TextUtils.isEmpty(data.message)) {
                        promptView.setText(R.string.verify_number_send_fail);
                        countdownTimer.stop();
                        if(isVoiceMode){
                            voiceVerityManager.stop();
                        }
                    } else {
                        String prompt = getString(R.string.verify_number_send_and_receive);
                        promptView.setText(String.format(prompt, phoneNumber));
                        countdownTimer.start(60);
                        if(isVoiceMode){
                            voiceVerityManager.start(60);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // On a failed request the prompt reports the failure and the countdown stops
                // before the base callback handles the error.
                promptView.setText(R.string.verify_number_send_fail);
                countdownTimer.stop();
                if (retryCount > 0) {
                    countdownTimer.start(retryCount + 1);
                }

                super.onFailure(code, msg);
            }
        });
    }

    /**
     * Works like sendVerifyCode but sends through the Geetest endpoint with the check's result
     * attached. The response handling is the same.
     */
    private void sendVerifyCodeWithGeetest(GeetestReqModel geetestReqModel) {
        retryCount = 0;
        countdownTimer.start(60);
        if(isVoiceMode){
            voiceVerityManager.start(60);
        }
        promptView.setText(R.string.sending_phone_verify_number);

        SendCodeWithGeetestReqModel model = new SendCodeWithGeetestReqModel();
        model.geetest = geetestReqModel;
        model.mobile_number = this.phoneNumber;
        model.country_iso_code = this.countryIso;
        model.force_user_exist = this.forceUserExist;
        model.force_user_nonexist = this.forceUserNoExist;
        model.channel = isVoiceMode? "voice" : "sms";
        CommentApi.getInstance().sendCodeWithGeetest(model, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((ResponseBean) o);
            }

            @Override
            public void onCompleted() {
            }

            public void handleResponse(ResponseBean data) {
                if (data != null) {
                    if (TextUtils.isEmpty(data.message)) {
                        promptView.setText(R.string.verify_number_send_fail);
                        countdownTimer.stop();
                        if(isVoiceMode){
                            voiceVerityManager.stop();
                        }
                    } else {
                        String prompt = getString(R.string.verify_number_send_and_receive);
                        promptView.setText(String.format(prompt, phoneNumber));
                        countdownTimer.start(60);
                        if(isVoiceMode){
                            voiceVerityManager.start(60);
                        }
                    }
                }
            }


            @Override
            public void onFailure(int code, String msg) {
                promptView.setText(R.string.verify_number_send_fail);
                countdownTimer.stop();
                if (retryCount > 0) {
                    countdownTimer.start(retryCount + 1);
                }

                super.onFailure(code, msg);
            }
        });
    }

    @Override
    public void onMyClick(View v) {
        if (v.getId() == R.id.btn_send_number) {
            // Without a Geetest result, a resend goes straight to the plain endpoint. With one,
            // the button is disabled and a new check runs, and its result arrives in
            // onGeetestResult.
            if(geetestReqModel == null) {
                sendVerifyCode();
            }else {
                this.sendNumberButton.setEnabled(false);
                this.codeSender.startGeetest();
            }

        } else if (v.getId() == R.id.btn_verify) {
            // Login/register mode hands the code back to the caller; otherwise the number change
            // is submitted first.
            if (isForLoginOrRegister) {
                returnResult(phoneNumber, codeEditText.getText().toString(), countryIso);
            }else {
                this.submitPhoneUpdate(phoneNumber, codeEditText.getText().toString(), countryIso);
            }

        }

    }
    private void submitPhoneUpdate(final String phoneNumber, final String code, final String countryIso) {
        // A loading dialog covers the request and is dismissed in onCompleted.
        progressDialog = new LoadingDialog(this, false);
        progressDialog.show();


        UpdatePhoneNumberRequestModel model = new UpdatePhoneNumberRequestModel();
        model.mobile_number = phoneNumber;
        model.code = code;
        // Uses the same default as readIntentExtras: an empty country is sent as "CN".
        model.country_iso_code = TextUtils.isEmpty(countryIso)? "CN" : countryIso;
        CommentApi.getInstance().updatePhoneNumber(model, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResponse((ResponseBean) o);
            }

            @Override
            public void onCompleted() {
                progressDialog.dismiss();
            }

            public void handleResponse(ResponseBean model) {
                // A null message is treated as a failed update: a toast shows, a cancelled result
                // is set and the screen closes. Otherwise the cached user gets the new number and
                // is saved before the code is returned.
                if (model.message == null) {
                    ToastUtils.show(PhoneVerityActivity.this, R.string.bind_social_error, 0);
                    PhoneVerityActivity.this.setResult(Activity.RESULT_CANCELED);
                    PhoneVerityActivity.this.finish();
                } else {
                    //手机验证成功
                    PhoneVerityActivity.this.user.mobile_number = phoneNumber;
                    UserManager.getInstance().updateUser(PhoneVerityActivity.this.user);
                    returnResult(phoneNumber, code, countryIso);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // A failure leaves the screen open, and the message is passed to
                // Analytics.showFailure.
                Analytics.showFailure(PhoneVerityActivity.this, msg);
            }
        });
    }

    private void returnResult(final String phoneNumber, final String code, final String countryIso) {
        Intent it  = new Intent();
        it.putExtra("phone_number", phoneNumber);
        it.putExtra("extra_country_iso", countryIso);
        // The code extra is read from the input field at the moment of return.
        it.putExtra("code", codeEditText.getText().toString());
        // InputPhoneActivity receives these extras under request code 2290 and passes them on to
        // its own caller.
        PhoneVerityActivity.this.setResult(Activity.RESULT_OK, it);
        PhoneVerityActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    private void readIntentExtras() {
        Intent it = getIntent();
        this.phoneNumber = it.getStringExtra("phone_number");
        this.countryIso = it.getStringExtra("country_iso_code");

        // A missing or empty country becomes "CN". Every request and the voice-reminder check rely
        // on this default.
        if(TextUtils.isEmpty(countryIso)){
            countryIso = "CN";
        }

        this.forceUserExist = it.getBooleanExtra("force_user_exist", false);
        this.forceUserNoExist = it.getBooleanExtra("force_user_no_exist", false);
        this.isForLoginOrRegister = it.getBooleanExtra("is_for_login_or_register", false);
        // Null when no "GEETEST" extra was sent, which selects the plain send path.
        geetestReqModel = (GeetestReqModel) it.getSerializableExtra("GEETEST");

    }
}
