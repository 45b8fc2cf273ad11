/*
 * Lets the signed-in user change the password using three fields: current, new and confirmation. A
 * shared watcher keeps the done button enabled only while all three are non-empty. Either the
 * button or the done/go key on the confirmation field calls submitPassword. That method checks
 * locally that new and confirmation match, then sends all three values. It closes the screen only
 * when the server answers with a message.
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

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UpdatePasswordRequestModel;
import com.obrovan.haruki.R;

public class UpdatePasswordActivity extends BaseJianShuActivity {
    private Button doneButton;
    private EditText currentPassword;
    private EditText newPassword;
    private EditText confirmPassword;

    /**
     * Looks up the fields and button, starts the button disabled, and attaches listeners. The
     * field references must be set before the watcher is attached, because its callback reads all
     * three.
     */
    @Override
    protected void initView() {
        super.initView();
        currentPassword = (EditText) findViewById(R.id.edit_current_password);
        newPassword = (EditText) findViewById(R.id.edit_new_password);
        confirmPassword = (EditText) findViewById(R.id.edit_new_password_again);
        doneButton = (Button) findViewById(R.id.btn_done);

        doneButton.setEnabled(false);
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either keyboard action submits only when the button is enabled, then hides the
                // keyboard and consumes the event. Otherwise, returning false lets the default
                // action run.
                if (actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_GO) {
                    if (doneButton.isEnabled()) {
                        submitPassword(doneButton);
                        DeviceUiUtils.toggleKeyboardForContext(UpdatePasswordActivity.this,v,false);
                        return true;
                    }
                }
                return false;
            }
        });
        currentPassword.addTextChangedListener(textWatcher);
        newPassword.addTextChangedListener(textWatcher);
        confirmPassword.addTextChangedListener(textWatcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_update_password);

        initView();
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                submitPassword(v);
                break;
        }
    }

    /**
     * Assigned as a field initializer, so it exists before onCreate calls initView and attaches
     * it.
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
            // The non-short-circuit | evaluates all three checks, and any empty field disables the
            // button. For example, filled current and new fields with an empty confirmation give
            // false.
            doneButton.setEnabled(!(TextUtils.isEmpty(currentPassword.getText()) | TextUtils.isEmpty(newPassword.getText()) |
                    TextUtils.isEmpty(confirmPassword.getText())));
        }

    };

    private void submitPassword(View v) {
        // A mismatch shows a toast and returns before any dialog or request. The comparison is
        // exact, with no trimming.
        if (!newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
            SafeToast.showResId(this, com.sybevik.jianshu.R.string.ps_not_equal);
            return;
        }
        // A fresh dialog for each submit, dismissed in onCompleted whatever the outcome.
        final CancelableProgressDialog progressDialog = new CancelableProgressDialog(this,false);
        progressDialog.show();
        UpdatePasswordRequestModel updatePasswordRequestModel = new UpdatePasswordRequestModel();
        updatePasswordRequestModel.current_password = currentPassword.getText().toString();
        updatePasswordRequestModel.password = newPassword.getText().toString();
        updatePasswordRequestModel.password_confirmation = confirmPassword.getText().toString();
        ApiManager.getInstance().updatePassword(updatePasswordRequestModel, new DefaultHttpCallback<ResponseBean>() {

            @Override
            public void onCompleted() {
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseBean responseBean) {
                // The result is set and the screen closed only when the response carries a
                // non-empty message. Otherwise the dialog goes away and the user stays on the
                // form.
                if (!TextUtils.isEmpty(responseBean.message)){
                    SafeToast.showShort(UpdatePasswordActivity.this,responseBean.message);
                    setResult(RESULT_OK);
                    UpdatePasswordActivity.this.onBackPressed();
                }
            }

            @Override
            public void onFailure(int errCode, String message) {
                // Failure goes to the default handling and leaves the form as typed.
                super.onFailure(errCode, message);

            }
        });
    }

    /**
     * Started without a request code, so the caller is not handed the result set on success.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        context.startActivity(intent);
    }
}
