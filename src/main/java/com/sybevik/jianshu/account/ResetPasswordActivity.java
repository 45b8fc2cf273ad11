/*
 * Resets a forgotten password with a code sent to the sign-in name. onCreate reads the sign name
 * and country ISO code, builds the views and requests a code right away, locking the send button
 * for 60 seconds through CountDownHelper. The reset button is enabled only while the code and both
 * password fields are non-empty. Pressing it, or done/go in the second password field, checks that
 * the passwords match, POSTs the sign name, code and new password, and leaves with RESULT_OK once
 * a message is parsed. Both requests are tagged with the activity's hash code on the shared Volley
 * queue, and the countdown is cancelled in onDestroy.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.api.CountDownHelper;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity2 {

    private Button resetButton;
    private Button sendCodeButton;

    private CountDownHelper countDown;
    private TextView promptText;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private EditText passwordAgainInput;

    /**
     * Phone number or email handed over by the caller; it goes into both URLs and into the
     * sign_in_name form field.
     */
    private String signName;
    /**
     * Empty string rather than null when the intent carries no usable country code.
     */
    private String countryIsoCode;

    /**
     * readIntent has to come before sendCode, which reads signName and countryIsoCode. initView
     * has to come before CountDownHelper, which needs sendCodeButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_reset_password);
        readIntent();
        initView();
        countDown = new CountDownHelper(sendCodeButton);
        sendCode();
    }

    @Override
    protected void initView() {
        super.initView();
        promptText = (TextView) findViewById(R.id.text_prompt);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        verifyCodeInput = ((EditText) findViewById(R.id.edit_verify_number));
        passwordInput = ((EditText) findViewById(R.id.edit_password));
        passwordAgainInput = ((EditText) findViewById(R.id.edit_password_again));
        verifyCodeInput = ((EditText) findViewById(R.id.edit_verify_number));
        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setEnabled(false);

        // Only the last field, the repeated password, submits from the keyboard. The enabled check
        // below means all three fields must be filled.
        passwordAgainInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    if (resetButton.isEnabled()) {
                        resetPassword(resetButton);
                        KeyboardUtils.setSoftInputVisible(ResetPasswordActivity.this, v, false);
                        isHandled = true;
                    }
                }
                return isHandled;
            }
        });
        // One watcher is shared by all three fields, so an edit to any of them re-evaluates the
        // condition across all three.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetButton.setEnabled(!TextUtils.isEmpty(verifyCodeInput.getText())
                        && !TextUtils.isEmpty(passwordInput.getText())
                        && !TextUtils.isEmpty(passwordAgainInput.getText()));
            }
        };
        verifyCodeInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        passwordAgainInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.btn_reset:
                resetPassword(v);
                break;
        }
    }

    /**
     * The passwords are compared exactly, without trimming; a mismatch only shows a toast and
     * sends nothing. The code is trimmed for the URL but sent untrimmed as the code form field.
     */
    private void resetPassword(final View actionView) {
        final String ps1 = passwordInput.getText().toString();
        final String ps2 = passwordAgainInput.getText().toString();
        if (!ps1.equals(ps2)) {
            ToastUtil.show(this, R.string.ps_not_equal, -1);
        } else {
            final MyProgressDialog dialog = new MyProgressDialog(ResetPasswordActivity.this, false);
            dialog.show();
            ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getResetPasswordUrl(signName, verifyCodeInput.getText().toString().trim(), countryIsoCode), actionView, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String error = ApiUrls.parseMessage(response);
                    // Only a non-null parseMessage result is acted on: its text is toasted and the
                    // activity leaves with RESULT_OK. A null result keeps the screen open without
                    // a toast.
                    if (error != null) {
                        ToastUtil.show(ResetPasswordActivity.this, error, -1);
                        setResult(RESULT_OK);
                        onBackPressed();
                    }
                }
            }, new ApiErrorListener(true, this)) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> post_params = new HashMap<>();
                    post_params.put("sign_in_name", signName);
                    post_params.put("code", verifyCodeInput.getText().toString());
                    // ps2 equals ps1 at this point, by the check above.
                    post_params.put("password", ps2);
                    // Only the keys are logged, so the password is kept out of the log.
                    LogUtil.debug(ResetPasswordActivity.this, "post_params = " + post_params.keySet());
                    return post_params;
                }
            };
            // Dismisses the progress dialog whether or not the request succeeded.
            request.setRequestCallback(new ApiRequest.RequestCallback() {
                @Override
                public void onFinish(boolean isSuccess) {
                    dialog.dismiss();
                }
            });
            RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
            request.setTag(this.hashCode());
            requestQueue.add(request);
            requestQueue.start();
        }
    }

    /**
     * Locks the send button for 60 seconds before sending. A null parseMessage result shows the
     * failure prompt and frees the button. Any other result shows the sent text formatted with the
     * sign name and leaves the running countdown untouched.
     */
    private void sendCode() {
        countDown.start(60);
        promptText.setText(R.string.sending_phone_verify_number);
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getSendResetCodeUrl(signName, countryIsoCode), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String error = ApiUrls.parseMessage(response);
                if (error == null) {
                    promptText.setText(R.string.verify_number_send_fail);
                    countDown.cancel();
                } else {
                    String tmp = getString(R.string.verify_number_send_and_receive);
                    promptText.setText(String.format(tmp, signName));
                }
            }
        }, new ErrorListener(true, this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> post_params = new HashMap<>();
                post_params.put("sign_in_name", signName);

                LogUtil.debug(ResetPasswordActivity.this, "post_params = " + post_params);
                return post_params;
            }
        };
        // isSuccess false shows the failure prompt and cancels the countdown so another code can
        // be requested at once.
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (!isSuccess) {
                    promptText.setText(R.string.verify_number_send_fail);
                    countDown.cancel();
                }
            }
        });
        RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
        request.setTag(this.hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * Reads the extras written by start; a missing or empty country code becomes "".
     */
    private void readIntent() {
        Intent intent = getIntent();
        signName = intent.getStringExtra("sign_name");
        countryIsoCode = intent.getStringExtra("country_iso_code");
        if (TextUtils.isEmpty(countryIsoCode)) {
            countryIsoCode = "";
        }
    }

    public static void start(Activity activity, String signName) {
        start(activity, signName, null);
    }

    public static void start(Activity activity, String signName, String countryIso) {
        Intent intent = new Intent(activity, ResetPasswordActivity.class);
        intent.putExtra("sign_name", signName);
        // Empty as well as null country codes are left out of the intent, and readIntent turns the
        // absence into an empty string.
        if (!TextUtils.isEmpty(countryIso)) {
            intent.putExtra("country_iso_code", countryIso);
        }
        // The caller gets the outcome in onActivityResult under request code 2310.
        activity.startActivityForResult(intent, 2310);
    }

    /**
     * Used only by sendCode. HTTP 4xx responses show a confirm dialog with the parsed server
     * message, or the que_ding string when none is found, and confirming leaves via onBackPressed.
     * All other errors go to ApiErrorListener's default handling.
     */
    private class ErrorListener extends ApiErrorListener {

        public ErrorListener(boolean showDialog, Activity act) {
            super(showDialog, act);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode / 100 == 4) {
                String apiError = ApiUrls.getErrorMessage(volleyError);
                if (TextUtils.isEmpty(apiError)) {
                    apiError = ResetPasswordActivity.this.getString(R.string.que_ding);
                }
                ConfirmDialog.show(ResetPasswordActivity.this, apiError, false, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ResetPasswordActivity.this.onBackPressed();
                    }
                });
            } else {
                super.onErrorResponse(volleyError);
            }
        }
    }
}
