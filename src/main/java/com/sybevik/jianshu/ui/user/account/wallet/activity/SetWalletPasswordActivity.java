/*
 * Sets or resets the wallet payment password and returns RESULT_OK to the activity that started it
 * under request code 11. It first asks the server about a secure session. Inside one, it shows the
 * entry dialog; otherwise it sends the user to security verification, or to phone binding if no
 * SMS or email channel exists. A verification result of OK under code 109 or 2320 opens the entry
 * dialog, and any cancelled result finishes. The first dialog stores the password, the second must
 * match it, and then the encrypted password is sent. Only the first dialog's dismissal finishes
 * the activity.
 */
package com.sybevik.jianshu.ui.user.account.wallet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.AESEncryptUtil;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.ValidChannel;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.account.wallet.view.WalletPasswordDialog;
import com.obrovan.haruki.R;

import jianshu.foundation.router.Router;
import jianshu.foundation.util.Base64Util;

public class SetWalletPasswordActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private WalletPasswordDialog setDialog;
    private WalletPasswordDialog confirmDialog;
    /**
     * Holds the first entry until the confirm dialog compares against it. A mismatch keeps it, so
     * only the confirmation is entered again.
     */
    private String firstPassword = "";
    /**
     * Chooses the first dialog's title between a new password and a first-time password.
     */
    private boolean hasSetPassword;

    /**
     * Request code 11 is the code RewardBalanceActivity handles in its onActivityResult.
     */
    public static void start(Activity activity, boolean hasSetPassword) {
        Intent intent = new Intent(activity, SetWalletPasswordActivity.class);
        intent.putExtra("has_set_password", hasSetPassword);
        activity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasSetPassword = getIntent().getBooleanExtra("has_set_password", false);
        // Nothing is shown until the secure-session reply arrives. A null reply leaves the
        // activity with no dialog.
        checkSecureSession();
    }
    private void checkSecureSession(){
        CommentApi.getInstance().getSecureActive(new SimpleCallback<SecureActive>() {
            @Override
            public void onSuccess(SecureActive model) {
                if (model != null) {
                    if (model.in_secure_session) {
                        showFirstDialog();
                    } else {
                        verifyIdentity();
                    }
                }
            }
        });
    }

    private void verifyIdentity() {
        CommentApi.getInstance().getValidChannels(new SimpleCallback<ValidChannel>() {
            @Override
            public void onSuccess(ValidChannel model) {
                // With no SMS or email channel on record, the user is sent to bind a phone number
                // instead of verifying.
                if (model == null || (model.sms==null && model.email== null)) {
                    InputPhoneActivity.startForRegister(SetWalletPasswordActivity.this, null, getString(R.string.bind_phone_number));
                }else{
                    SecurityVerificationNewActivity.Companion.launchForResult(SetWalletPasswordActivity.this);
                }
            }
        });
    }

    /**
     * May run again after verification and builds a new dialog each time. The activity is its
     * dismiss listener, so closing it ends the activity.
     */
    private void showFirstDialog() {
        setDialog = new WalletPasswordDialog(this);
        setDialog.setOnPasswordInputListener(new WalletPasswordDialog.OnPasswordInputListener() {
            @Override
            public void onInputComplete(String result) {
                firstPassword = result;
                showConfirmDialog();
            }
        });
        setDialog.setOnDismissListener(this);
        setDialog.show();
        String s = hasSetPassword ? getString(R.string.please_enter_new_password)
                : getString(R.string.set_pay_password);
        setDialog.setContent(s, R.drawable.pic_pay_password, -1.0);
    }

    /**
     * No dismiss listener is set here, so backing out of the confirm dialog leaves the first
     * dialog open.
     */
    private void showConfirmDialog() {
        confirmDialog = new WalletPasswordDialog(this);
        confirmDialog.setOnPasswordInputListener(new WalletPasswordDialog.OnPasswordInputListener() {
            @Override
            public void onInputComplete(String result) {
                // On a mismatch, a toast is shown and only the confirm input is cleared.
                if (firstPassword.equals(result)) {
                    submitPassword(result);
                } else {
                    ToastUtils.show(SetWalletPasswordActivity.this, getString(R.string.set_wallet_password_not_same));
                    confirmDialog.clearInput();
                }
            }
        });
        confirmDialog.show();
        confirmDialog.setContent(getString(R.string.confirm_wallet_password), R.drawable.pic_pay_password, -1.0);
        confirmDialog.setBackIcon(com.sybevik.jianshu.R.drawable.zw_icon_back);
    }

    /**
     * Uses the same time-based AES key scheme as payment, but encrypts the password alone.
     */
    private void submitPassword(String password) {
        String currentTime = System.currentTimeMillis()/1000 + "";
        String AESKey = AESEncryptUtil.generateAESKey(currentTime, (String) Router.invoke(null, "mainApps/getApiKey"), UserManager.getInstance().getUser().mobile_token);
        String confidential = AESEncryptUtil.aesEncrypt(password, Base64Util.decode(AESKey));
        CommentApi.getInstance().setWalletPassword(currentTime, confidential, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                if (model != null && model.message != null) ToastUtils.show(SetWalletPasswordActivity.this, model.message);
                if (confirmDialog != null) confirmDialog.dismiss();
                // Dismissing setDialog calls onDismiss, which finishes the activity with the
                // result set here.
                if (setDialog != null) setDialog.dismiss();
                setResult(RESULT_OK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 109:
                    showFirstDialog();
                    break;
                case 2320:
                    showFirstDialog();
                    break;
            }
        }
        // Any cancelled result, from verification or phone binding, ends the flow.
        if (resultCode == Activity.RESULT_CANCELED){
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }
}
