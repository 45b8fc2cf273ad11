/*
 * Runs the password-reset screen. It reads the sign-in name, country code and an optional Geetest
 * model from the launching intent, requests a verification code as soon as it is created, and then
 * lets the user submit that code with the new password typed twice. With a Geetest model, the
 * first code request reuses that model directly and later resends go through GeetestWrapper, whose
 * result callback sends the request with the new model; without one, the plain request is used
 * every time. A shared SmsCountdown on the send button is started before each code request and
 * reset when sending fails or the screen is destroyed.
 */
package com.obrovan.wireless.login.features.security;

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

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.GeetestReqModel;
import com.sybevik.jianshu.core.http.models.ResetPasswordRequestModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.jslogin.R;
import com.obrovan.wireless.login.verify.SmsCountdown;
import com.obrovan.wireless.login.widget.geetest.GeetestWrapper;

public class ResetPasswordActivity extends BaseJianShuActivity implements GeetestWrapper.WrapperCallback {
    private String signInName;
    private String countryIsoCode;

    private TextView promptText;
    private Button sendCodeButton;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private Button resetButton;
    private SmsCountdown sendCodeTimer;
    /**
     * Set only from the intent; when non-null it switches both the initial send and the send
     * button to the Geetest path.
     */
    private GeetestReqModel geetestModel;
    private GeetestWrapper geetestWrapper;

    /**
     * Reads the extras written by the start methods. A missing or empty country code becomes "CN",
     * so the requests always carry a country.
     */
    private void getDataFromIntent() {
        Intent intent = getIntent();
        signInName = intent.getStringExtra("sign_name");
        countryIsoCode = intent.getStringExtra("country_iso_code");
        if (TextUtils.isEmpty(countryIsoCode)) {
            countryIsoCode = "CN";
        }
        geetestModel = (GeetestReqModel) intent.getSerializableExtra("GEETEST");
    }

    /**
     * The countdown starts before the request so the button is busy while it is in flight. A
     * response with an empty message counts as a failed send.
     */
    private void sendVerifyCode() {
        sendCodeTimer.startCountdown(60);
        promptText.setText(R.string.sending_phone_verify_number);

        ResetPasswordRequestModel model = new ResetPasswordRequestModel();
        model.sign_in_name = signInName;
        model.country_iso_code = TextUtils.isEmpty(countryIsoCode) ? "CN" : countryIsoCode;
        ApiManager.getInstance().resetPassword(model, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                // For response code 4 the error goes into a dialog whose positive button leaves
                // the screen, with the que_ding string resource used when the message is empty.
                // Every other code falls to the default callback handling.
                if (responseCode == 4) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.que_ding);
                    }
                    DialogUtils.showMessageDialog(ResetPasswordActivity.this, errorMessage, false, new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {
                            onBackPressed();
                        }
                    });
                } else {
                    super.onFailure(responseCode, errorMessage);
                }
                // Runs after either branch, so the prompt always shows the failure and the
                // countdown is cleared, letting the user tap send again.
                promptText.setText(R.string.verify_number_send_fail);
                sendCodeTimer.resetCountdown();
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                if (TextUtils.isEmpty(bean.message)) {
                    promptText.setText(R.string.verify_number_send_fail);
                    sendCodeTimer.resetCountdown();
                } else {
                    String sendAndReceive = getString(R.string.verify_number_send_and_receive);
                    // Fills the sign-in name into the resource's format placeholder, e.g. the
                    // number or address the code was sent to.
                    sendAndReceive = String.format(sendAndReceive, signInName);
                    promptText.setText(sendAndReceive);
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        promptText = (TextView) findViewById(R.id.text_prompt);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        codeEdit = (EditText) findViewById(R.id.edit_verify_number);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        passwordAgainEdit = (EditText) findViewById(R.id.edit_password_again);
        codeEdit = (EditText) findViewById(R.id.edit_verify_number);
        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setEnabled(false);

        passwordAgainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Done or Go on the confirm field submits only when the button is enabled. It then
                // hides the keyboard, and returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    if (!resetButton.isEnabled()) return false;
                    resetPassword(resetButton);
                    DeviceUiUtils.toggleKeyboardForContext(ResetPasswordActivity.this, view, false);
                    return true;
                }
                return false;
            }
        });

        // One watcher serves all three fields, because it recomputes the button state from all of
        // them whichever field changed.
        codeEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        passwordAgainEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_reset_password);

        // Order matters: the intent data must be read before a send, and initView must run before
        // SmsCountdown, which needs sendCodeButton.
        getDataFromIntent();
        initView();
        sendCodeTimer = new SmsCountdown(sendCodeButton);

        // The listener is attached before any verification can start, so results always reach
        // onGeetestWrapperResult.
        geetestWrapper = GeetestWrapper.create((Context) this);
        geetestWrapper.setListener(this);
        if (geetestModel != null) {
            sendVerifyCodeWithGeetest(geetestModel);
        } else {
            sendVerifyCode();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown on the send button when the screen goes away.
        if (sendCodeTimer != null) {
            sendCodeTimer.resetCountdown();
        }
    }

    @Override
    public void onStartGeetest() {
    }

    @Override
    public void onGeetestWrapperResult(GeetestReqModel model) {
        sendVerifyCodeWithGeetest(model);
    }

    @Override
    public void onMyClick(View v) {
        // Repeated fast taps are dropped before any request or verification starts.
        if (ViewUtils.isRapidClick()) return;
        int id = v.getId();
        if (id == R.id.btn_reset) {
            resetPassword(v);
        } else if (id == R.id.btn_send_code) {
            if (geetestModel != null) {
                geetestWrapper.startVerification();
            } else {
                sendVerifyCode();
            }
        }
    }

    /**
     * Created during construction, so it is ready when initView registers it. Enabled means all
     * three fields are non-empty; it does not check that the passwords match.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            resetButton.setEnabled(!TextUtils.isEmpty(codeEdit.getText())
                    && !TextUtils.isEmpty(passwordEdit.getText())
                    && !TextUtils.isEmpty(passwordAgainEdit.getText())
            );
        }
    };

    /**
     * A mismatch only shows a toast and sends nothing. The progress dialog is dismissed in
     * onCompleted rather than in the success or failure branches.
     */
    private void resetPassword(View v) {
        String password = passwordEdit.getText().toString();
        String passwordAgain = passwordAgainEdit.getText().toString();
        if (!password.equals(passwordAgain)) {
            SafeToast.showResId(ResetPasswordActivity.this, R.string.ps_not_equal);
            return;
        }

        final CancelableProgressDialog dialog = new CancelableProgressDialog(ResetPasswordActivity.this, false);
        dialog.show();
        ResetPasswordRequestModel model = new ResetPasswordRequestModel();
        model.sign_in_name = signInName;
        // Equal to password at this point. The passwords are sent as typed, while the code is
        // trimmed.
        model.password = passwordAgain;
        model.code = codeEdit.getText().toString().trim();
        model.country_iso_code = TextUtils.isEmpty(countryIsoCode) ? "CN" : countryIsoCode;
        ApiManager.getInstance().resetPasswordWithModel(model, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                dialog.dismiss();
            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                // Same response-code-4 handling as the code requests, but no prompt or countdown
                // changes here.
                if (responseCode == 4) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.que_ding);
                    }
                    DialogUtils.showMessageDialog(ResetPasswordActivity.this, errorMessage, false, new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {
                            onBackPressed();
                        }
                    });
                } else {
                    super.onFailure(responseCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                // Only a non-empty message counts as success: it shows a toast, returns RESULT_OK
                // and leaves. Otherwise the screen stays open once the dialog closes.
                if (!TextUtils.isEmpty(bean.message)) {
                    SafeToast.showShort(ResetPasswordActivity.this, bean.message);
                    setResult(RESULT_OK);
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Starts without a country code, so the screen falls back to "CN".
     */
    public static void start(Activity activity, String signInName) {
        start(activity, signInName, null);
    }

    /**
     * An empty country code is left out of the intent rather than stored, so getDataFromIntent
     * applies its "CN" default. The caller receives request code 2310 in onActivityResult.
     */
    public static void start(Activity activity, String signInName, String countryIsoCode) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("sign_name", signInName);
        if (!TextUtils.isEmpty(countryIsoCode)) {
            intent.putExtra("country_iso_code", countryIsoCode);
        }
        activity.startActivityForResult(intent, 2310);
    }

    /**
     * Adds the Geetest model as a serializable extra, which makes onCreate send the first code
     * through sendVerifyCodeWithGeetest.
     */
    public static void start(Activity activity, String signInName, String countryIsoCode, GeetestReqModel geetestModel) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("sign_name", signInName);
        if (!TextUtils.isEmpty(countryIsoCode)) {
            intent.putExtra("country_iso_code", countryIsoCode);
        }
        intent.putExtra("GEETEST", geetestModel);
        activity.startActivityForResult(intent, 2310);
    }

    /**
     * Same prompt, countdown and response handling as sendVerifyCode. The differences are that it
     * attaches the Geetest model and calls requestPasswordReset instead of resetPassword.
     */
    public void sendVerifyCodeWithGeetest(GeetestReqModel model1) {
        sendCodeTimer.startCountdown(60);
        promptText.setText(R.string.sending_phone_verify_number);

        ResetPasswordRequestModel model = new ResetPasswordRequestModel();
        model.geetest = model1;
        model.sign_in_name = signInName;
        model.country_iso_code = TextUtils.isEmpty(countryIsoCode) ? "CN" : countryIsoCode;
        ApiManager.getInstance().requestPasswordReset(model, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onFailure(int responseCode, String errorMessage) {
                if (responseCode == 4) {
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = getString(R.string.que_ding);
                    }
                    DialogUtils.showMessageDialog(ResetPasswordActivity.this, errorMessage, false, new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {
                            onBackPressed();
                        }
                    });
                } else {
                    super.onFailure(responseCode, errorMessage);
                }
                promptText.setText(R.string.verify_number_send_fail);
                sendCodeTimer.resetCountdown();
            }

            @Override
            public void onSuccess(ResponseBean bean) {
                if (TextUtils.isEmpty(bean.message)) {
                    promptText.setText(R.string.verify_number_send_fail);
                    sendCodeTimer.resetCountdown();
                } else {
                    String sendAndReceive = getString(R.string.verify_number_send_and_receive);
                    sendAndReceive = String.format(sendAndReceive, signInName);
                    promptText.setText(sendAndReceive);
                }
            }
        });
    }
}
