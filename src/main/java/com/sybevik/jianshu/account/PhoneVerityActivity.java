/*
 * Verifies a phone number with an SMS code. onCreate reads the number, country ISO code and flags
 * from the launching intent, builds the views and asks the server to send a code right away, while
 * CountDownHelper locks the resend button for 60 seconds. Typing a non-empty code enables the
 * verify button. Pressing it, or the keyboard's done/go action, either returns the number and code
 * to the caller directly (login/register mode) or first PUTs them to the server, stores the number
 * on the current user and then returns. Both requests are tagged with the activity's hash code on
 * the shared Volley queue, and the countdown is cancelled in onDestroy.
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.CountDownHelper;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.UserRB;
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

/**
 * 验证手机界面：进入后立即发送验证码，显示提示文字信息 发送短信到***** 请等待接收  输入接收到的数字。
 * 倒计时结束后可以重新发送验证码。
 */
public class PhoneVerityActivity extends BaseActivity2 {

    /**
     * Signed-in user taken from the application; its mobile_number is overwritten and persisted
     * after the server accepts the code.
     */
    private UserRB user;
    private EditText verifyNumberInput;
    private Button sendButton;
    private TextView promptText;
    private CountDownHelper countDown;
    private Button verifyButton;
    private String phoneNumber;
    /**
     * Seconds to restart the countdown with after a failed send; sendVerifyCode resets it to 0,
     * and the restart in the failure callback only runs while it is positive.
     */
    private int resendCountdown = 0;
    private MyProgressDialog progressDialog = null;
    /**
     * Never null after readIntent: an absent or empty extra becomes the empty string before it
     * reaches the ApiUrls URL builders.
     */
    private String countryIsoCode;
    /**
     * Sent with the next field as the force_user_exist / force_user_nonexist form values, written
     * as "true" or "false".
     */
    private boolean forceUserExist = false;
    private boolean forceUserNoExist = false;
    /**
     * When true, the entered code goes back to the caller without this activity calling the verify
     * endpoint.
     */
    private boolean isForLoginOrRegister = false;

    /**
     * readIntent must run before sendVerifyCode because the request uses phoneNumber and
     * countryIsoCode. initView must run before the CountDownHelper is built because the helper
     * needs sendButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_phone_verify);
        readIntent();
        initView();
        countDown = new CountDownHelper(sendButton);
        user = JSMainApplication.getInstance().getUser();
        sendVerifyCode();
    }

    @Override
    protected void initView() {
        super.initView();
        promptText = (TextView) findViewById(R.id.text_prompt);
        sendButton = (Button) findViewById(R.id.btn_send_number);
        verifyNumberInput = ((EditText) findViewById(R.id.edit_verify_number));
        verifyButton = (Button) findViewById(R.id.btn_verify);
        // Starts disabled; only the text watcher below enables it.
        verifyButton.setEnabled(false);

        verifyNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Only done/go actions are handled, and only while the verify button is enabled
                // (the field is non-empty). Returning false otherwise leaves the action to the
                // default IME handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                    if (verifyButton.isEnabled()) {
                        KeyboardUtils.setSoftInputVisible(PhoneVerityActivity.this, v, false);
                        if (isForLoginOrRegister) {
                            returnResult(phoneNumber, verifyNumberInput.getText().toString(), countryIsoCode);
                        } else {
                            submitVerifyCode(phoneNumber, verifyNumberInput.getText().toString(), countryIsoCode);
                        }
                        isHandled = true;
                    }
                }
                return isHandled;
            }
        });
        verifyNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state only reflects whether any text is present; length and
                // characters are not checked.
                verifyButton.setEnabled(!TextUtils.isEmpty(verifyNumberInput.getText()));
            }
        });
    }

    /**
     * Locks the resend button for 60 seconds before the request is queued. The POST carries the
     * phone number and both force flags. The response either shows the send-fail prompt and frees
     * the button, or shows the sent text formatted with the number and restarts a full 60 seconds.
     */
    private void sendVerifyCode() {
        resendCountdown = 0;
        countDown.start(60);
        promptText.setText(R.string.sending_phone_verify_number);
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiUrls.getSendPhoneCodeUrl(countryIsoCode), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String error = ApiUrls.parseMessage(response);
                // A null result from ApiUrls.parseMessage is handled as a failed send; any
                // non-null value counts as success.
                if (error == null) {
                    promptText.setText(R.string.verify_number_send_fail);
                    countDown.cancel();
                } else {
                    String tmp = getString(R.string.verify_number_send_and_receive);
                    promptText.setText(String.format(tmp, phoneNumber));
                    countDown.start(60);
                }
            }
        }, new ErrorListener(true, this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> post_params = new HashMap<>();
                post_params.put("mobile_number", phoneNumber);
                post_params.put("force_user_exist", Boolean.toString(forceUserExist));
                post_params.put("force_user_nonexist", Boolean.toString(forceUserNoExist));
                return post_params;
            }
        };
        // isSuccess false repeats the failure prompt and cancels the countdown, so the user can
        // resend at once.
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                if (!isSuccess) {
                    promptText.setText(R.string.verify_number_send_fail);
                    countDown.cancel();
                    if (resendCountdown > 0) {
                        countDown.start(resendCountdown + 1);
                    }
                }
            }
        });
        // VolleyHelper.setupRequest is applied to the send request only; submitVerifyCode queues
        // its request without it.
        VolleyHelper.setupRequest(request);
        RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
        // Both of this activity's requests carry the same hash-code tag, which groups them in the
        // queue.
        request.setTag(this.hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * The resend button repeats the whole send, countdown included. The verify button branches on
     * isForLoginOrRegister, the same way as the keyboard action.
     */
    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.btn_send_number:
                sendVerifyCode();
                break;
            case R.id.btn_verify:
                if (isForLoginOrRegister) {
                    returnResult(phoneNumber, verifyNumberInput.getText().toString(), countryIsoCode);
                } else {
                    submitVerifyCode(phoneNumber, verifyNumberInput.getText().toString(), countryIsoCode);
                }
                break;
        }
    }

    /**
     * Shows a progress dialog and PUTs mobile_number and code to the verify URL built from the
     * country ISO code. The finish callback dismisses the dialog whichever way the request ends.
     */
    private void submitVerifyCode(final String phoneNumber, final String code, final String countryIso) {
        progressDialog = new MyProgressDialog(this, false);
        progressDialog.show();
        ApiRequest request = new ApiRequest(Request.Method.PUT, ApiUrls.getVerifyPhoneUrl(countryIso), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String error = ApiUrls.parseMessage(response);
                // On a null parseMessage result, shows the bind error toast and finishes with
                // RESULT_CANCELED. Otherwise it saves the number on the user, persists it through
                // UserDao and returns RESULT_OK via returnResult.
                if (error == null) {
                    ToastUtil.show(PhoneVerityActivity.this, R.string.bind_social_error, Toast.LENGTH_SHORT);
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    user.mobile_number = phoneNumber;
                    UserDao.updateUser(user, true);
                    returnResult(phoneNumber, code, countryIso);
                }
            }
        }, new ApiErrorListener(true, this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>(2);
                params.put("mobile_number", phoneNumber);
                params.put("code", code);
                // Only the key set is logged, so the code value is not written to the log.
                LogUtil.debug(this, "put params = " + params.keySet());
                return params;
            }
        };
        request.setRequestCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinish(boolean isSuccess) {
                progressDialog.dismiss();
            }
        });
        request.setTag(this.hashCode());
        RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * Finishes with RESULT_OK and the extras phone_number, extra_country_iso and code. The code
     * extra is read from the input field at this moment, not from the code parameter.
     */
    private void returnResult(String phoneNumber, String code, String countryIso) {
        Intent data = new Intent();
        data.putExtra("phone_number", phoneNumber);
        data.putExtra("extra_country_iso", countryIso);
        data.putExtra("code", verifyNumberInput.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDown != null) {
            countDown.cancel();
        }
    }

    /**
     * These keys must match the ones written by the start overloads below.
     */
    private void readIntent() {
        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phone_number");
        countryIsoCode = intent.getStringExtra("country_iso_code");
        if (TextUtils.isEmpty(countryIsoCode)) {
            countryIsoCode = "";
        }
        forceUserExist = intent.getBooleanExtra("force_user_exist", false);
        forceUserNoExist = intent.getBooleanExtra("force_user_no_exist", false);
        isForLoginOrRegister = intent.getBooleanExtra("is_for_login_or_register", false);
    }

    /**
     * Passes a null country ISO code, so no extra is written and readIntent falls back to an empty
     * string.
     */
    public static void start(Activity activity, String phoneNumber, boolean forceUserExist, boolean forceUserNoExist, boolean isForLoginOrRegister) {
        start(activity, phoneNumber, null, forceUserExist, forceUserNoExist, isForLoginOrRegister);
    }

    public static void start(Activity activity, String phoneNumber, boolean forceUserExist, boolean forceUserNoExist) {
        start(activity, phoneNumber, null, forceUserExist, forceUserNoExist);
    }

    /**
     * isForLoginOrRegister defaults to false, so the verify endpoint is called before the result
     * is returned.
     */
    public static void start(Activity activity, String phoneNumber, String countryIso, boolean forceUserExist, boolean forceUserNoExist) {
        start(activity, phoneNumber, countryIso, forceUserExist, forceUserNoExist, false);
    }

    public static void start(Activity activity, String phoneNumber, String countryIso, boolean forceUserExist, boolean forceUserNoExist, boolean isForLoginOrRegister) {
        Intent intent = new Intent(activity, PhoneVerityActivity.class);
        intent.putExtra("phone_number", phoneNumber);
        if (countryIso != null) {
            intent.putExtra("country_iso_code", countryIso);
        }
        intent.putExtra("force_user_exist", forceUserExist);
        intent.putExtra("force_user_no_exist", forceUserNoExist);
        intent.putExtra("is_for_login_or_register", isForLoginOrRegister);
        // The caller gets the outcome in onActivityResult under request code 2290.
        activity.startActivityForResult(intent, 2290);
    }

    /**
     * Used only by sendVerifyCode. HTTP 4xx responses (statusCode / 100 == 4, e.g. 422 / 100 = 4)
     * show a confirm dialog with the server's message, or the que_ding string when none is parsed,
     * and confirming leaves via onBackPressed. A null error, a missing network response or any
     * other status goes to ApiErrorListener's own handling.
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
                    apiError = PhoneVerityActivity.this.getString(R.string.que_ding);
                }
                ConfirmDialog.show(PhoneVerityActivity.this, apiError, false, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        PhoneVerityActivity.this.onBackPressed();
                    }
                });
            } else {
                super.onErrorResponse(volleyError);
            }
        }
    }
}
