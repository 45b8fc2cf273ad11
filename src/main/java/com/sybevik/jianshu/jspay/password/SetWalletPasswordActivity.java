/*
 * Runs the wallet password setup flow inside a translucent activity. It first checks for a secure
 * session, sending the user to verification or phone binding if there is none, then shows an entry
 * dialog and a confirmation dialog. The first entry is kept in firstPassword and compared with the
 * second; a match is encrypted and submitted, after which both dialogs are dismissed and RESULT_OK
 * is set. Dismissing the entry dialog finishes the activity, and a cancelled result from a started
 * screen does the same.
 */
package com.sybevik.jianshu.jspay.password;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.AESEncryptUtil;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.ValidChannel;
import com.sybevik.jianshu.core.nativelib.NativeLibrary;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.TimeUtils2;
import com.sybevik.jianshu.jspay.R;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.AuthSignUtils;

/**
 * Sets or changes the wallet password: the password is entered in one dialog,
 * confirmed in a second one and then submitted.
 */
public class SetWalletPasswordActivity extends BaseJianShuActivity implements DialogInterface.OnDismissListener {

    private static final String EXTRA_KEY_HAS_SET_PASSWORD = "has_set_password";

    /**
     * Chooses the entry title: new password when true, set password when false, which is also the
     * default when the extra is missing.
     */
    private boolean hasSetPassword;
    /**
     * Holds the first dialog's completed input until the confirmation entry arrives.
     */
    private String firstPassword = "";
    private SetPasswordDialog passwordDialog;
    private SetPasswordDialog confirmDialog;

    /**
     * Starts a new {@link SetWalletPasswordActivity}
     *
     * @param activity The activity to start the {@link SetWalletPasswordActivity} from
     */
    public static void startSetPassword(Activity activity, boolean hasSetPassword) {
        Intent intent = new Intent(activity, SetWalletPasswordActivity.class);
        intent.putExtra(EXTRA_KEY_HAS_SET_PASSWORD, hasSetPassword);
        // Request code 11 returns this activity's outcome to the caller's onActivityResult.
        activity.startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request codes 109 or 2320 opens the entry dialog; RESULT_CANCELED for
        // any request finishes, and any other result leaves the activity waiting.
        if (resultCode == RESULT_OK) {
            if (requestCode == 109) {
                showSetPasswordDialog();
            } else if (requestCode == 2320) {
                showSetPasswordDialog();
            }
        }

        if (resultCode == RESULT_CANCELED) {
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUiUtils.setTranslucentStatusBar(this);
        hasSetPassword = getIntent().getBooleanExtra(EXTRA_KEY_HAS_SET_PASSWORD, false);

        // No dialog is shown until the secure-session check answers; a null response leaves the
        // activity open with nothing shown.
        checkSecureSession();

    }

    private void checkSecureSession() {
        ApiManager.getInstance().getSecureActive(new DefaultHttpCallback<SecureActive>() {
            @Override
            public void onSuccess(SecureActive data) {
                if (data == null) {
                    return;
                }
                if (data.in_secure_session) {
                    showSetPasswordDialog();
                } else {
                    checkSecureChannel();
                }
            }
        });
    }

    private void checkSecureChannel() {
        ApiManager.getInstance().getValidChannel(new DefaultHttpCallback<ValidChannel>() {
            @Override
            public void onSuccess(ValidChannel validChannel) {
                // With no channel data, or with neither SMS nor email, the bus opens phone binding
                // with a prompt string; otherwise it opens security verification.
                if (validChannel == null || (validChannel.sms == null && validChannel.email == null)) {
                    BusinessBus.post(SetWalletPasswordActivity.this, "login/callInputPhoneActivity", getString(R.string.bind_phone_number));
                } else {
                    BusinessBus.post(SetWalletPasswordActivity.this, "mainApps/to_sercurity_verify");
                }

            }
        });
    }

    private void submitPassword(String newPassword) {
        String timestamp = TimeUtils2.currentTimestamp();
        // The key is derived from the timestamp, a native key and the current user's mobile token,
        // then signed; the same timestamp is sent along with the encrypted password.
        String sign = AuthSignUtils.sign(AESEncryptUtil.generateAESKey(timestamp, NativeLibrary.getKey(), UserSessionManager.getInstance().getCurrentUser().mobile_token));
        newPassword = AESEncryptUtil.aesEncrypt(newPassword, sign);
        ApiManager.getInstance().setPayPassword(timestamp, newPassword, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean data) {

                if (data != null) {
                    String message = data.message;
                    if (message != null) {
                        SafeToast.showShort(SetWalletPasswordActivity.this, message);
                    }
                }


                // Both dialogs are dismissed on success; the entry dialog's dismiss listener then
                // finishes this activity, and RESULT_OK is set later in this same callback.
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }

                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }

                setResult(RESULT_OK);


            }
        });
    }

    private void showSetPasswordDialog() {
        passwordDialog = new SetPasswordDialog(this);
        passwordDialog.setInputListener(new SetPasswordDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                firstPassword = password;
                showConfirmDialog();
            }
        });

        // Only the entry dialog gets this listener, so closing it ends the activity, while closing
        // the confirm dialog just returns to the entry dialog.
        passwordDialog.setOnDismissListener(this);
        // show comes first because the dialog finds its views in onCreate; calling configure
        // before show would touch unset views.
        passwordDialog.show();
        String title = getString(hasSetPassword ? R.string.please_enter_new_password : R.string.set_pay_password);
        passwordDialog.configure(title, R.drawable.pic_pay_password, "");
    }

    private void showConfirmDialog() {
        confirmDialog = new SetPasswordDialog(this);
        confirmDialog.setInputListener(new SetPasswordDialog.OnInputFinishListener() {

            @Override
            public void onInputFinish(String password) {
                // A mismatch clears only the confirm dialog, so the user retries the second entry
                // against the same firstPassword.
                if (!firstPassword.equals(password)) {
                    SafeToast.showShort(SetWalletPasswordActivity.this, getString(R.string.set_wallet_password_not_same));
                    confirmDialog.resetPassword();
                    return;
                }

                submitPassword(password);
            }
        });
        confirmDialog.show();
        confirmDialog.configure(getString(R.string.confirm_wallet_password), R.drawable.pic_pay_password, "");
        // The back icon replaces the close icon, but the button still just dismisses this dialog.
        confirmDialog.setCloseIcon(R.drawable.zw_icon_back);
    }

    @Override
    protected void setTheme(ThemeManager.THEME currentTheme) {
        // A null theme or any theme other than NIGHT uses the day theme.
        if (currentTheme != null && ThemeManager.THEME.NIGHT.equals(currentTheme)) {
            setTheme(R.style.theme_transparent_night);
        } else {
            setTheme(R.style.theme_transparent_day);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Fires for the entry dialog, whether it was closed by its button or dismissed after a
        // successful submit.
        finish();
    }

    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }
}
