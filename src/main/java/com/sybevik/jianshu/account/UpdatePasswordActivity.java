/*
 * Lets the user change their password through three text fields. The Done button is enabled only
 * while all three fields hold text. Submitting, from the button or the keyboard's done or go
 * action, first checks that the two new entries match. It then sends a PUT with the current, new
 * and confirmation values and shows a blocking progress dialog until the request finishes. When
 * the response yields a message, the screen shows it, sets RESULT_OK and goes back.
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
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

public class UpdatePasswordActivity extends BaseActivity2 {

    /**
     * The text watcher and the request parameters both read these fields when they run.
     */
    private EditText currentPasswordEdit, newPasswordEdit, newPasswordAgainEdit;
    private Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.activity_update_password);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        currentPasswordEdit = (EditText) findViewById(R.id.edit_current_password);
        newPasswordEdit = (EditText) findViewById(R.id.edit_new_password);
        newPasswordAgainEdit = (EditText) findViewById(R.id.edit_new_password_again);
        doneButton = (Button) findViewById(R.id.btn_done);
        // The button starts disabled because all fields start empty, and passwordTextWatcher
        // re-enables it.
        doneButton.setEnabled(false);
        newPasswordAgainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                boolean handled = false;
                // The isEnabled check stops the keyboard action from submitting while any field is
                // empty. Returning true consumes the action, so the IME's default handling does
                // not also run.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)
                        && doneButton.isEnabled()) {
                    submitPasswordChange(doneButton);
                    KeyboardUtils.hideSoftInput(UpdatePasswordActivity.this, v, false);
                    handled = true;
                }
                return handled;
            }
        });
        // One shared watcher recomputes the button state from all three fields, whichever field
        // changed.
        currentPasswordEdit.addTextChangedListener(passwordTextWatcher);
        newPasswordEdit.addTextChangedListener(passwordTextWatcher);
        newPasswordAgainEdit.addTextChangedListener(passwordTextWatcher);
    }

    /**
     * A field initializer runs while the activity is constructed, so the watcher already exists
     * when initViews attaches it.
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked here; whether the two new passwords match is checked at
            // submit time.
            doneButton.setEnabled(!TextUtils.isEmpty(currentPasswordEdit.getText())
                    && !TextUtils.isEmpty(newPasswordEdit.getText())
                    && !TextUtils.isEmpty(newPasswordAgainEdit.getText()));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

    };

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.btn_done:
                submitPasswordChange(v);
                break;
            default:
                break;
        }
    }

    private void submitPasswordChange(View v) {
        // The new passwords are captured as finals for getParams. The current password is read
        // later, when Volley builds the request body.
        final String ps1 = newPasswordEdit.getText().toString();
        final String ps2 = newPasswordAgainEdit.getText().toString();
        // If the entries differ, a toast is shown and no request is sent.
        if (!ps1.equals(ps2)) {
            ToastUtil.show(UpdatePasswordActivity.this, R.string.ps_not_equal, -1);
        } else {
            final MyProgressDialog dialog = new MyProgressDialog(UpdatePasswordActivity.this, false);
            dialog.show();
            ApiRequest request = new ApiRequest(Request.Method.PUT, ApiUrls.getUpdatePasswordUrl(), v,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            handleResponse(response);
                        }

                        public void handleResponse(String response) {
                            String message = ApiUrls.parseResponseMessage(response);
                            // A null message leaves the screen open. The dialog is still dismissed
                            // by the callback, and errors go to ApiErrorListener.
                            if (message != null) {
                                ToastUtil.show(UpdatePasswordActivity.this, message, -1);
                                // The result is set before going back, so the calling activity
                                // receives RESULT_OK.
                                setResult(RESULT_OK);
                                onBackPressed();
                            }
                        }
                    }, new ApiErrorListener(true, this)) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> post_params = new HashMap<String, String>();
                    post_params.put("current_password", currentPasswordEdit.getText().toString());
                    post_params.put("password", ps1);
                    post_params.put("password_confirmation", ps2);
                    // Only the key set is logged, so the password values are not written to the
                    // log.
                    LogUtil.debug(UpdatePasswordActivity.this, "post_params = " + post_params.keySet());
                    return post_params;
                }
            };

            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void onFinished(boolean isSuccess) {
                    // The callback ignores isSuccess, so the dialog is dismissed after both
                    // success and failure.
                    dialog.dismiss();
                }
            });

            RequestQueue mQueue = VolleyHelper.getRequestQueue(this);
            // Tagging with this activity's hash code groups its requests under a single tag in the
            // shared queue.
            request.setTag(hashCode());
            mQueue.add(request);
            mQueue.start();
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UpdatePasswordActivity.class);
        activity.startActivity(intent);
    }
}
