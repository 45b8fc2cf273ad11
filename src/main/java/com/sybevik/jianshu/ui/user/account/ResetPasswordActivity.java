/*
 * Runs a password-reset screen: it sends a verification code to the sign-in name, then submits
 * that code with a new password. The static launchers put the sign name, an optional country code
 * and an optional Geetest model into the Intent and start the screen for a result. onCreate reads
 * these extras and requests a code at once, taking the Geetest path when a model was passed. A
 * resend either restarts Geetest verification, whose validated callback sends the code, or sends
 * it directly. A successful reset sets RESULT_OK and closes the screen.
 */
package com.sybevik.jianshu.ui.user.account;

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

import com.sybevik.jianshu.geetest.GeetestHelper;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;
import com.sybevik.jianshu.core.http.models.ResetPasswordRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.widget.ButtonTimer;

public class ResetPasswordActivity extends BaseActivity implements GeetestHelper.GeetestListener {
    /**
     * Read from the "sign_name" extra; it goes into every request and is formatted into the prompt
     * after a successful send.
     */
    private String signInName;
    /**
     * After readIntentExtras this is never empty, because an empty value is replaced with "CN".
     */
    private String countryIsoCode;
    /**
     * A non-null value selects the Geetest flow, both for the first send in onCreate and for later
     * taps on the send button.
     */
    private GeetestReqModel geetestReqModel;
    private TextView promptView;
    private EditText verifyNumberEdit, passwordEdit, passwordAgainEdit;
    private Button resetButton;
    private Button sendCodeButton;
    /**
     * Bound to sendCodeButton in onCreate. Both send methods call start(60), so it has to exist
     * before the first send.
     */
    private ButtonTimer buttonTimer;
    private GeetestHelper geetestHelper;

    /**
     * Passes a null country, which launchWithCountry leaves out of the Intent, so readIntentExtras
     * falls back to "CN".
     */
    public static void launch(Activity activity, String signName) {
        launchWithCountry(activity, signName, null);
    }
    public static void launchWithCountry(Activity activity, String signName,String countryIsoCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("sign_name", signName);
        if(!TextUtils.isEmpty(countryIsoCode)){
            intent.putExtra("country_iso_code", countryIsoCode);
        }
        // Request code 2310 is how the caller recognises this screen's result, which is RESULT_OK
        // only after a successful reset.
        activity.startActivityForResult(intent, 2310);
    }
    public static void launchWithGeetest(Activity activity, String signName,String countryIsoCode,
                                         GeetestReqModel geetestReqModel) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("sign_name", signName);
        if(!TextUtils.isEmpty(countryIsoCode)){
            intent.putExtra("country_iso_code", countryIsoCode);
        }
        // readIntentExtras reads this back under the same "GEETEST" key; if it is absent, the
        // plain send path is used.
        intent.putExtra("GEETEST", geetestReqModel);
        activity.startActivityForResult(intent, 2310);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_reset_password);
        // Extras are read before any send because the requests use signInName and countryIsoCode.
        // initView must run before the ButtonTimer is built because it assigns sendCodeButton.
        readIntentExtras();
        initView();

        buttonTimer = new ButtonTimer(sendCodeButton);
        // Registering this activity as listener routes validated Geetest results into
        // onGeetestValidated.
        geetestHelper = GeetestHelper.getInstance(this);
        geetestHelper.setListener(this);
        // The first code request fires on its own when the screen opens, so the user does not tap
        // send first.
        if (geetestReqModel != null) {
            sendVerifyCodeWithGeetest(geetestReqModel);
        } else {
            sendVerifyCode();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        promptView = (TextView) findViewById(R.id.text_prompt);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        verifyNumberEdit = (EditText) findViewById(R.id.edit_verify_number);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordAgainEdit = (EditText) findViewById(R.id.edit_password_again);
        verifyNumberEdit = (EditText) findViewById(R.id.edit_verify_number);
        resetButton = (Button) findViewById(R.id.btn_reset);
        // Stays disabled until inputWatcher sees all three fields non-empty.
        resetButton.setEnabled(false);

        passwordAgainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isAction = false;
                // The Done or Go key submits only when the reset button is enabled. Otherwise it
                // returns false and the key gets its default handling.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && resetButton.isEnabled()) {
                    resetPassword(resetButton);

                    ShortcutHelper.hideKeyboard(ResetPasswordActivity.this, v, false);
                    isAction = true;
                }
                return isAction;

            }
        });
        verifyNumberEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);
        passwordAgainEdit.addTextChangedListener(inputWatcher);
    }

    /**
     * Shared by all three fields. On every change it rechecks all three fields, not just the one
     * that changed, so deleting any one field disables reset again.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            resetButton.setEnabled(!TextUtils.isEmpty(verifyNumberEdit.getText()) &&
                    !TextUtils.isEmpty(passwordEdit.getText()) &&
                    !TextUtils.isEmpty(passwordAgainEdit.getText()));
        }
    };

    @Override
    public void onMyClick(View v) {
        // Taps that FastClickUtils reports as too quick are dropped, which keeps a double tap from
        // sending two requests.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_reset) {
            resetPassword(v);
        } else if (id == R.id.btn_send_code) {
            // In the Geetest flow a resend does not send directly; the code goes out in
            // onGeetestValidated once a new validation arrives.
            if (geetestReqModel != null) {
                geetestHelper.startVerify();
            } else {
                sendVerifyCode();
            }
        }
    }
    @Override
    public void onGeetestReady() {

    }

    @Override
    public void onGeetestValidated(GeetestReqModel geetest) {
        sendVerifyCodeWithGeetest(geetest);
    }

    /**
     * Checks that the two passwords match, shows a loading dialog, and posts the sign name, new
     * password, trimmed code and country.
     */
    private void resetPassword(View v) {
        String password = passwordEdit.getText().toString();
        String passwordAgain = passwordAgainEdit.getText().toString();
        // A mismatch, for example "abc1" against "abc2", only shows a toast and sends nothing.
        if (!password.equals(passwordAgain)) {
            ToastUtils.show(this, R.string.ps_not_equal, -1);
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this, false);
        loadingDialog.show();

        ResetPasswordRequestModel model = new ResetPasswordRequestModel();
        model.sign_in_name = signInName;
        model.password = passwordAgain;
        // Only the code is trimmed; the passwords are sent exactly as typed.
        model.code = verifyNumberEdit.getText().toString().trim();
        // The "CN" fallback repeats the one in readIntentExtras, so the country is never empty
        // here.
        model.country_iso_code = TextUtils.isEmpty(countryIsoCode)?"CN":countryIsoCode;
        CommentApi.getInstance().resetPassword(model, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResetResponse((ResponseBean) o);
            }

            public void handleResetResponse(ResponseBean model) {
                // A success with an empty message does nothing: the screen stays open and no
                // result is set.
                if (!TextUtils.isEmpty(model.message)) {
                    ToastUtils.show(ResetPasswordActivity.this, model.message, -1);

                    setResult(Activity.RESULT_OK);
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Error code 4 shows a confirm dialog whose confirm closes the screen without
                // RESULT_OK; it shows the que_ding string when the server message is empty. Every
                // other code gets SimpleCallback's default handling.
                if (errorCode == 4) {
                    String content = TextUtils.isEmpty(message) ? getString(R.string.que_ding) : message;
                    ConfirmDialog.show(ResetPasswordActivity.this,
                            content,
                            false,
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    onBackPressed();
                                }
                            });
                }else {
                    super.onFailure(errorCode, message);
                }
            }

            @Override
            public void onCompleted() {
                // The dialog is dismissed here, not in onSuccess or onFailure.
                loadingDialog.dismiss();
            }
        });
    }

    private void sendVerifyCode() {
        // The countdown starts before the request goes out, so the button is counting while the
        // call is in flight. A failed send stops it so the user can retry.
        buttonTimer.start(60);
        promptView.setText(R.string.sending_phone_verify_number);

        ResetPasswordRequestModel requestModel = new ResetPasswordRequestModel();
        requestModel.sign_in_name = signInName;
        requestModel.country_iso_code = TextUtils.isEmpty(countryIsoCode)?"CN":countryIsoCode;
        CommentApi.getInstance().sendVerifyCode(requestModel, new SimpleCallback() {
            @Override
            public void onSuccess(Object object) {
                handleSendResponse((ResponseBean) object);
            }

            public void handleSendResponse(ResponseBean model) {
                // A response with an empty message is treated as a failed send, the same as
                // onFailure.
                if (TextUtils.isEmpty(model.message)) {
                    promptView.setText(R.string.verify_number_send_fail);
                    buttonTimer.stop();
                } else {
                    String content = getString(R.string.verify_number_send_and_receive);
                    // The verify_number_send_and_receive string is formatted with signInName to
                    // say where the code went.
                    promptView.setText(String.format(content, signInName));
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (errorCode == 4) {
                    String content = TextUtils.isEmpty(message) ? getString(R.string.que_ding) : message;
                    ConfirmDialog.show(ResetPasswordActivity.this,
                            content,
                            false,
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    onBackPressed();
                                }
                            });
                }else {
                    super.onFailure(errorCode, message);
                }
                // After any failure, including code 4, the prompt shows the send-failed text and
                // the countdown stops.
                promptView.setText(R.string.verify_number_send_fail);
                buttonTimer.stop();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * The same as sendVerifyCode, except that the validated Geetest model is attached to the
     * request and it goes to a different endpoint.
     */
    public void sendVerifyCodeWithGeetest(GeetestReqModel geetest) {
        buttonTimer.start(60);
        promptView.setText(R.string.sending_phone_verify_number);

        ResetPasswordRequestModel requestModel = new ResetPasswordRequestModel();
        requestModel.geetest = geetest;
        requestModel.sign_in_name = signInName;
        requestModel.country_iso_code = TextUtils.isEmpty(countryIsoCode)?"CN":countryIsoCode;
        CommentApi.getInstance().sendVerifyCodeWithGeetest(requestModel, new SimpleCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSendResponse((ResponseBean) o);
            }

            public void handleSendResponse(ResponseBean model) {
                if (TextUtils.isEmpty(model.message)) {
                    promptView.setText(R.string.verify_number_send_fail);
                    buttonTimer.stop();
                } else {
                    String content = getString(R.string.verify_number_send_and_receive);
                    promptView.setText(String.format(content, signInName));
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (errorCode == 4) {
                    String content = TextUtils.isEmpty(message) ? getString(R.string.que_ding) : message;
                    ConfirmDialog.show(ResetPasswordActivity.this,
                            content,
                            false,
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    onBackPressed();
                                }
                            });
                }else {
                    super.onFailure(errorCode, message);
                }
                promptView.setText(R.string.verify_number_send_fail);
                buttonTimer.stop();
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed. The null check covers a destroy that
        // happens before onCreate has created the timer.
        if (buttonTimer != null)
            buttonTimer.stop();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        signInName = intent.getStringExtra("sign_name");
        countryIsoCode = intent.getStringExtra("country_iso_code");
        // Replacing an empty country with "CN" here means every request gets a non-empty country.
        if(TextUtils.isEmpty(countryIsoCode)){
            countryIsoCode = "CN";
        }
        // This is null when the screen was started through launch or launchWithCountry, which
        // selects the plain send path.
        geetestReqModel = (GeetestReqModel) intent.getSerializableExtra("GEETEST");
    }
}
